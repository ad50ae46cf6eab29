/*
 * Shows the items of the shared static list GalleryRefresher.items in a RecyclerView and lets the
 * user select them to share or delete. The adapter's selection callbacks keep selectedCount in
 * step. They switch the header between the plain title and a count, and hide the share, delete and
 * select-all buttons when the count reaches zero. Tapping an item opens a PreviewFragment with
 * this fragment as its target under request code 69, so its result comes back to onActivityResult.
 * Deleting goes through a confirm dialog and then reloads the list, while clearSelection and the
 * create button can pop the back stack.
 */
package dallavan.com.photosquare.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import dallavan.com.photosquare.adapter.StudioAdapter;
import dallavan.com.photosquare.activity.HomeActivity;
import dallavan.com.photosquare.model.MediaItem;
import dallavan.com.photosquare.ultility.GalleryRefresher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.photomix.photosquare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the four buttons and as the adapter's SelectionListener, so
 * button presses and selection changes are both handled on this one instance.
 */
public class StudioFragment extends BaseFragment implements View.OnClickListener, StudioAdapter.SelectionListener {
    /**
     * Callback to the host for the create-new button, set through setActionListener; it may stay
     * null, and then the button only pops the back stack.
     */
    public interface OnStudioActionListener {
        void onCreateNew();
    }

    private RecyclerView photoList;
    private LinearLayoutCompat createButton, shareButton, deleteButton, selectAllButton;
    private TextView titleText;
    private TextView selectCountText;
    /**
     * Null until refreshList finds at least one item; each non-empty refresh replaces it with a
     * new instance.
     */
    private StudioAdapter adapter = null;
    /**
     * Kept by hand rather than counted from the list: the selection callbacks add or subtract one,
     * and select-all, delete, clearSelection and an OK preview result set it outright.
     */
    private int selectedCount = 0;
    /**
     * Holds the dialog returned by the latest showConfirmDialog call.
     */
    private AlertDialog confirmDialog;
    private AdView adView;
    /**
     * True means the next select-all press selects everything; each item select sets it true and
     * each deselect sets it false.
     */
    private boolean selectAllState = true;
    private OnStudioActionListener actionListener = null;
    /**
     * Only read inside clearSelection, right after that method resets it.
     */
    private boolean selectionChanged = false;

    public static StudioFragment newInstance() {
        return new StudioFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the soft input mode on the activity's window, so the keyboard stays hidden while
        // this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    protected void initViews() {
        // findViews must run first, because bindListeners, the title text and refreshList all use
        // the fields it fills.
        findViews();
        bindListeners();
        titleText.setText(getString(R.string.my_studio));
        refreshList();
    }

    private void bindListeners() {
        createButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

    }

    private void findViews() {
        // Each view found is cast to the widget type its id is expected to hold; a layout with a
        // different widget type under that id throws ClassCastException here.
        photoList = (RecyclerView) findView(R.id.rc_studio);
        createButton = (LinearLayoutCompat) findView(R.id.btn_create_new);
        shareButton = (LinearLayoutCompat) findView(R.id.btn_studio_share);
        deleteButton = (LinearLayoutCompat) findView(R.id.btn_studio_delete);
        selectAllButton = (LinearLayoutCompat) findView(R.id.btn_studio_select_all);
        titleText = (TextView) findView(R.id.tv_studio);
        selectCountText = (TextView) findView(R.id.tv_select_studio);
    }

    private void loadAd() {
        // Looks up the banner view and sends it a default AdRequest with no options set.
        adView = (AdView) findView(R.id.studio_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Deletes every selected item and clears `marked` on every item, kept or not. Iterator.remove
     * is needed because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void deleteSelected() {
        for (Iterator<MediaItem> iterator = GalleryRefresher.items.iterator(); iterator.hasNext(); ) {
            MediaItem item = iterator.next();
            item.marked = false;
            if (item.isSelected()) {
                GalleryRefresher.deleteFile(getActivity().getContentResolver(), item.getPath());
                iterator.remove();
            }
        }
    }

    /**
     * Collects the files of selected items in list order and hands them to a single share call.
     */
    private void shareSelected() {
        List<File> selectedFiles = new ArrayList<>();
        for (int j = 0; j < GalleryRefresher.items.size(); j++) {
            if (GalleryRefresher.items.get(j).isSelected()) {
                // Builds a File from each selected item's stored path; the File constructor does
                // not touch the disk.
                selectedFiles.add(new File(GalleryRefresher.items.get(j).getPath()));
            }
        }
        // Called even when nothing is selected, in which case the list passed is empty.
        GalleryRefresher.shareFiles(selectedFiles, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 is the request code given to PreviewFragment in refreshList's item click handler;
        // results with other codes are ignored.
        if (requestCode == 69) {
            // An OK result drops every selection, with its count and buttons, and puts the plain
            // title back.
            if (resultCode == Activity.RESULT_OK) {
                for (int j = 0; j < GalleryRefresher.items.size(); j++) {
                    GalleryRefresher.items.get(j).setSelected(false);
                }
                selectedCount = 0;
                hideActionButtons();
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.my_studio));
                selectCountText.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
            // Checked for any result code, not only OK, so if the list is empty after the preview
            // the create button shows again.
            if (GalleryRefresher.items.isEmpty()) {
                createButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshList() {
        // Reloads the shared list from the activity's ContentResolver before anything below reads
        // it; the count then starts over at zero.
        GalleryRefresher.loadItems(getActivity().getContentResolver());
        selectedCount = 0;
        // With no items, the create button is shown and no adapter is built or attached here.
        if (GalleryRefresher.items.isEmpty()) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
            // setSelectionListener returns the adapter, so building it and wiring the listener
            // happen in one assignment.
            adapter = new StudioAdapter(getActivity(), GalleryRefresher.items).setSelectionListener(this);
            adapter.setItemClickListener(new StudioAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ((HomeActivity) getActivity()).onOpenPreview();
                    PreviewFragment previewFragment = PreviewFragment.newInstance(position);
                    // The target fragment plus request code 69 send the preview's result back to
                    // onActivityResult here.
                    previewFragment.setTargetFragment(StudioFragment.this, 69);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The four animations are enter, exit, pop-enter and pop-exit, so going back
                    // plays the opposite slide.
                    FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(
                            R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right
                    );
                    // replace swaps the container's content for the preview, and addToBackStack
                    // lets Back return to this list.
                    transaction.replace(R.id.containerFrag, previewFragment).addToBackStack("PreViewFragment").commit();
                }
            });
            // A LinearLayoutManager built this way lays items out in one vertical column.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            photoList.setLayoutManager(layoutManager);
            photoList.setAdapter(adapter);
        }

    }

    private void showActionButtons() {
        shareButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
    }

    private void hideActionButtons() {
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
    }

    /**
     * Builds and shows a two-button dialog in one step: AlertDialog.Builder.show creates the
     * dialog, shows it and returns it.
     */
    private void showConfirmDialog(@Nullable String title, @Nullable String message
            , @Nullable DialogInterface.OnClickListener positiveClick, @NonNull String positiveString
            , @Nullable DialogInterface.OnClickListener negativeClick, @NonNull String negativeString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveString, positiveClick);
        builder.setNegativeButton(negativeString, negativeClick);
        confirmDialog = builder.show();
    }

    /**
     * The branch depends only on the item's selected state, not on which callback fired;
     * onItemUnchecked has the same body. An unselected item adds one to the count and a selected one
     * removes one.
     */
    @Override
    public void onItemChecked(MediaItem item) {
        if (!item.isSelected()) {
            selectedCount++;
            // Any select makes the next select-all press select everything; any deselect makes
            // that press clear everything instead.
            selectAllState = true;
            showActionButtons();

            // The header is the number, a space, then the title_items string, with the same string
            // used for a count of one.
            final String photosCount = selectedCount + " " + getString(R.string.title_items);
            titleText.setVisibility(View.GONE);
            selectCountText.setVisibility(View.VISIBLE);
            selectCountText.setText(photosCount);
        } else {
            selectedCount--;
            selectAllState = false;
            // Example: with selectedCount 2 and a selected item, the count drops to 1, the buttons
            // stay and the header shows the count; a second deselect brings it to 0 and the plain
            // title returns.
            if (selectedCount == 0) {
                hideActionButtons();
                titleText.setVisibility(View.VISIBLE);
                selectCountText.setVisibility(View.GONE);
                titleText.setText(getString(R.string.my_studio));
            } else {
                showActionButtons();
                final String photosCount = selectedCount + " " + getString(R.string.title_items);
                selectCountText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                selectCountText.setText(photosCount);
            }
        }
    }

    /**
     * Either callback gives the same count change for a given item state.
     */
    @Override
    public void onItemUnchecked(MediaItem item) {
        if (!item.isSelected()) {
            selectedCount++;
            selectAllState = true;
            showActionButtons();

            final String photosCount = selectedCount + " " + getString(R.string.title_items);
            titleText.setVisibility(View.GONE);
            selectCountText.setVisibility(View.VISIBLE);
            selectCountText.setText(photosCount);
        } else {
            selectedCount--;
            selectAllState = false;
            if (selectedCount == 0) {
                hideActionButtons();
                titleText.setVisibility(View.VISIBLE);
                selectCountText.setVisibility(View.GONE);
                titleText.setText(getString(R.string.my_studio));
            } else {
                showActionButtons();
                final String photosCount = selectedCount + " " + getString(R.string.title_items);
                titleText.setVisibility(View.GONE);
                selectCountText.setVisibility(View.VISIBLE);
                selectCountText.setText(photosCount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_new:
                // popBackStack only queues the pop, so the entry may still be on the stack when
                // onCreateNew runs below.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // With no listener set, the press only pops the back stack.
                if (actionListener != null) {
                    actionListener.onCreateNew();
                }
                break;
            case R.id.btn_studio_share:
                shareSelected();
                break;
            case R.id.btn_studio_delete:
                // Nothing is deleted until the positive button is pressed; the negative button
                // just dismisses the dialog.
                showConfirmDialog(getString(R.string.Confirm), getString(R.string.delete_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The count is zeroed before deleteSelected removes items, and refreshList
                        // then reloads the shared list and, when items remain, attaches a new
                        // adapter.
                        selectedCount = 0;
                        StudioFragment.this.deleteSelected();
                        titleText.setVisibility(View.VISIBLE);
                        selectCountText.setVisibility(View.GONE);
                        titleText.setText(getString(R.string.my_studio));
                        hideActionButtons();
                        StudioFragment.this.refreshList();
                        Toast.makeText(getActivity(), getString(R.string.delete_photo_success), Toast.LENGTH_SHORT).show();
                        if (GalleryRefresher.items.isEmpty()) {
                            createButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.no));
                break;
            // selectAllState decides the direction of this press. With 5 items and the state true,
            // all 5 become selected and the count is 5; the state then turns false, so the next
            // press unselects all, sets the count to 0 and hides the buttons.
            case R.id.btn_studio_select_all:
                // With an empty list the loop body never runs, so the header and buttons stay as
                // they were while selectAllState still flips.
                for (int i = 0; i < GalleryRefresher.items.size(); i++) {
                    if (selectAllState) {
                        GalleryRefresher.items.get(i).setSelected(true);
                        // Count and header are rewritten on every pass of the loop, each time with
                        // the same list size, so the result matches doing it once.
                        selectedCount = GalleryRefresher.items.size();
                        final String photosCount = GalleryRefresher.items.size() + " " + getString(R.string.title_items);
                        titleText.setVisibility(View.GONE);
                        selectCountText.setVisibility(View.VISIBLE);
                        selectCountText.setText(photosCount);
                    } else {
                        selectedCount = 0;
                        GalleryRefresher.items.get(i).setSelected(false);
                        titleText.setText(getString(R.string.my_studio));
                        titleText.setVisibility(View.VISIBLE);
                        selectCountText.setVisibility(View.GONE);
                        hideActionButtons();
                    }
                }
                selectAllState = !selectAllState;
                // One full redraw after the loop lets the adapter show the new selected flags.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Acts as a two-step back: if anything is selected, this press only clears the selection and
     * redraws; with nothing selected it pops one back-stack entry at once.
     */
    public void clearSelection() {
        // Reset on every call so that only changes made by this call count.
        selectionChanged = false;
        for (int i = 0; i < GalleryRefresher.items.size(); i++) {
            if (GalleryRefresher.items.get(i).isSelected()) {
                GalleryRefresher.items.get(i).setSelected(false);
                selectionChanged = true;
                // These resets run again for each selected item found, but the state they leave is
                // the same as running them once.
                selectedCount = 0;
                hideActionButtons();
                titleText.setVisibility(View.VISIBLE);
                selectCountText.setVisibility(View.GONE);
                titleText.setText(getString(R.string.my_studio));
            }
        }
        if (selectionChanged) {
            // When something was cleared, only the redraw happens and the back stack is left
            // alone.
            adapter.notifyDataSetChanged();
        } else {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStackImmediate runs the pop at once, unlike the queued popBackStack used
                // by the create button.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance when the fragment is built.
     */
    public StudioFragment setActionListener(OnStudioActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }
}
