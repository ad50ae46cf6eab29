/*
 * Builds the sticker pick lists and a MaskCollection in doInBackground, then hands both to the
 * LayoutListener on the main thread. For each pack it adds one entry for the pack's first image to
 * mainStickers, and a list of all of the pack's images to subStickers at the same position. The
 * listener must be set before execute, because onPostExecute calls it without a check.
 */
package dallavan.com.photosquare.ultility.pip;

import android.content.Context;
import android.os.AsyncTask;

import com.me.hoavt.photo.pip.utils.MaskCollection;

import java.util.ArrayList;
import java.util.List;

import dallavan.com.photosquare.model.support.ListItem;

/**
 * Builds the PIP layout catalogue and the sticker lists off the main thread. The sticker packs are
 * the assets sticker/1..6/N.png, numbered from 1.
 */
public class PipLayoutLoader extends AsyncTask<Void, Void, MaskCollection> {
    /**
     * Entry n - 1 is the image count of pack n. For example, pack 3 has files sticker/3/1.png
     * through sticker/3/49.png.
     */
    private static final int[] PACK_SIZES = {39, 40, 49, 35, 56, 36};

    private LayoutListener listener;
    /**
     * One cover entry per pack, tagged with its pack number from 1 to 6.
     */
    private final ArrayList<ListItem> mainStickers = new ArrayList<>();
    /**
     * Position pack - 1 holds that pack's stickers, each tagged with its file number, so it lines
     * up with mainStickers.
     */
    private final ArrayList<List<ListItem>> subStickers = new ArrayList<>();

    public PipLayoutLoader(Context context) {
    }

    public PipLayoutLoader setListener(LayoutListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected MaskCollection doInBackground(Void... params) {
        // The lists are filled on the worker thread and read only in onPostExecute, which
        // AsyncTask runs after doInBackground has returned. Because an AsyncTask can run only
        // once, the lists are never filled twice.
        for (int pack = 1; pack <= PACK_SIZES.length; pack++) {
            mainStickers.add(new ListItem("sticker/" + pack + "/1.png", pack));
            List<ListItem> stickers = new ArrayList<>();
            for (int i = 1; i <= PACK_SIZES[pack - 1]; i++) {
                stickers.add(new ListItem("sticker/" + pack + "/" + i + ".png", i));
            }
            subStickers.add(stickers);
        }
        return new MaskCollection();
    }

    @Override
    protected void onPostExecute(MaskCollection maskCollection) {
        // Layouts are delivered before stickers, so a listener that needs both can rely on that
        // order.
        listener.onLayoutsLoaded(maskCollection);
        listener.onStickersLoaded(mainStickers, subStickers);
    }

    public interface LayoutListener {
        void onLayoutsLoaded(MaskCollection maskCollection);

        void onStickersLoaded(ArrayList<ListItem> listMainStickers, ArrayList<List<ListItem>> listListSubStickers);
    }
}
