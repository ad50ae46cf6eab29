/*
 * Builds a fixed catalog of MaskItem entries from drawable resources when the object is
 * constructed, and exposes them by array index together with a list of each item's resId at the
 * same position. The constructor fills the array and then derives the id list from it. release()
 * frees each item and drops the array, after which index lookups return null and the count is 0.
 */
package com.me.hoavt.photo.pip.utils;

import com.me.hoavt.photo.pip.model.MaskItem;
import com.photomix.photosquare.R;

import java.util.ArrayList;

public class MaskCollection {
    /**
     * Array positions are the indices callers pass to getMask; maskIds holds the matching resId at
     * the same position.
     */
    public MaskItem[] masks = null;
    /**
     * Filled only by rebuildIds; getMaskIds hands out this same list, so a change made through one
     * caller is seen by every other caller.
     */
    public ArrayList<Integer> maskIds = new ArrayList<>();

    /**
     * Order matters: rebuildIds reads resId from every array slot, so initMasks must fill the
     * array first.
     */
    public MaskCollection() {
        initMasks();
        rebuildIds();
    }

    /**
     * 25+2+12 gives 39 slots, indices 0 to 38; rebuildIds dereferences every slot, so every index
     * from 0 to 38 must be assigned below.
     */
    private void initMasks() {
        masks = new MaskItem[25+2+12];
        // Each MaskItem takes two integers followed by three drawable resource ids; the array
        // index, not the line order, is what getMask and maskIds use.
        masks[0] = new MaskItem(323, 0, R.drawable.window_mask, R.drawable.window_overlay, R.drawable.pip_recylcer_ic_239);
        masks[1] = new MaskItem(88, 72, R.drawable.bath_bubble_mask, R.drawable.bath_bubble, R.drawable.pip_recylcer_ic_210);
        masks[2] = new MaskItem(125, 60, R.drawable.glass_crack_mask, R.drawable.glass_crack_overlay, R.drawable.pip_recylcer_ic_237);
        masks[3] = new MaskItem(53, 139, R.drawable.fishbowl_mask, R.drawable.fishbowl_overlay, R.drawable.pip_recylcer_ic_205);
        masks[4] = new MaskItem(289, 15, R.drawable.bottle_mask, R.drawable.bottle_overlay, R.drawable.pip_recylcer_ic_201);
        masks[5] = new MaskItem(77, 92, R.drawable.bubbles_mask, R.drawable.bubbles_overlay, R.drawable.pip_recylcer_ic_232);
        masks[6] = new MaskItem(0, 0, R.drawable.zip_mask, R.drawable.zip_overlay, R.drawable.pip_recylcer_ic_236);
        masks[7] = new MaskItem(165, 35, R.drawable.mask_coffee_love, R.drawable.shade_coffee_love, R.drawable.pip_recylcer_ic_223);
        masks[8] = new MaskItem(103, 129, R.drawable.six_zip_mask, R.drawable.six_zip_overlay, R.drawable.pip_recylcer_ic_233);
        masks[9] = new MaskItem(68, 175, R.drawable.apple_glass_mask, R.drawable.apple_glass_overlay, R.drawable.pip_recylcer_ic_234);
        masks[10] = new MaskItem(134, 87, R.drawable.phone2_mask, R.drawable.phone2_overlay, R.drawable.pip_recylcer_ic_228);
        masks[11] = new MaskItem(154, 205, R.drawable.glass_cup_mask, R.drawable.glass_cup_overlay, R.drawable.pip_recylcer_ic_231);
        masks[12] = new MaskItem(83, 204, R.drawable.bottle_4_mask, R.drawable.bottle_4_overlay, R.drawable.pip_recylcer_ic_211);
        masks[13] = new MaskItem(68, 69, R.drawable.panel_mask, R.drawable.panel_overlay, R.drawable.pip_recylcer_ic_213);
        masks[14] = new MaskItem(183, 139, R.drawable.jar_mask, R.drawable.jar_overlay, R.drawable.pip_recylcer_ic_208);
        masks[15] = new MaskItem(40, 44, R.drawable.heart_mask, R.drawable.heart_overlay, R.drawable.pip_recylcer_ic_207);
        masks[16] = new MaskItem(0, 111, R.drawable.mask_book, R.drawable.shade_book, R.drawable.pip_recylcer_ic_222);
        masks[17] = new MaskItem(430, 5, R.drawable.drop_mask, R.drawable.drop_overlay, R.drawable.pip_recylcer_ic_204);
        masks[18] = new MaskItem(20, 251, R.drawable.umbrella_mask, R.drawable.umbrella_overlay, R.drawable.pip_recylcer_ic_238);
        masks[19] = new MaskItem(178, 175, R.drawable.foot_ball_mask, R.drawable.football_overlay, R.drawable.pip_recylcer_ic_227);
        masks[20] = new MaskItem(86, 201, R.drawable.apple_mask, R.drawable.apple_overlay, R.drawable.pip_recylcer_ic_212);
        masks[21] = new MaskItem(62, 238, R.drawable.frame_rope_mask, R.drawable.frame_rope_overlay, R.drawable.pip_recylcer_ic_215);
        masks[22] = new MaskItem(262, 208, R.drawable.balloon_mask, R.drawable.balloon_overlay, R.drawable.pip_recylcer_ic_200);
        masks[23] = new MaskItem(116, 194, R.drawable.glass_plate_mask, R.drawable.glass_plate_overlay, R.drawable.pip_recylcer_ic_230);
        masks[25] = new MaskItem(16, 114, R.drawable.open_book_mask, R.drawable.open_book_overlay, R.drawable.pip_recylcer_ic_235);

        masks[26] = new MaskItem(30, 21, R.drawable.mask_empty_milk_bottle, R.drawable.shade_empty_milk_bottle6, R.drawable.pip_recylcer_ic_226);
        masks[27] = new MaskItem(49, 131, R.drawable.bubble_mask, R.drawable.bubble_overlay, R.drawable.pip_recylcer_ic_202);

        masks[28] = new MaskItem(245, 10, R.drawable.bulb_mask, R.drawable.bulb_overlay, R.drawable.pip_recylcer_ic_203);
        masks[29] = new MaskItem(74, 16, R.drawable.frame_mask, R.drawable.frame_overlay, R.drawable.pip_recylcer_ic_206);
        masks[30] = new MaskItem(83, 59, R.drawable.plaket_mask, R.drawable.plaket_overlay, R.drawable.pip_recylcer_ic_218);
        masks[31] = new MaskItem(51, 312, R.drawable.pot_mask, R.drawable.pot_overlay, R.drawable.pip_recylcer_ic_229);
        masks[32] = new MaskItem(86, 110, R.drawable.mask_water_heart, R.drawable.shade_water_heart, R.drawable.pip_recylcer_ic_217);

        masks[33] = new MaskItem(236, 147, R.drawable.lense_mask, R.drawable.lense_overlay, R.drawable.pip_recylcer_ic_209);
        masks[34] = new MaskItem(359, 105, R.drawable.phone_mask, R.drawable.phone_overlay, R.drawable.pip_recylcer_ic_216);
        masks[35] = new MaskItem(223, 222, R.drawable.mask_bubble, R.drawable.shade_bubble, R.drawable.pip_recylcer_ic_220);
        masks[36] = new MaskItem(19, 221, R.drawable.mask_water_drop, R.drawable.shade_water_drop, R.drawable.pip_recylcer_ic_225);
        masks[37] = new MaskItem(125, 105, R.drawable.mask_macbook, R.drawable.shade_macbook, R.drawable.pip_recylcer_ic_219);
        masks[38] = new MaskItem(146, 215, R.drawable.mask_glass_water, R.drawable.shade_glass_water, R.drawable.pip_recylcer_ic_221);
        // Slot 24 is filled last, after slot 38, but it still sits at position 24 in maskIds
        // because rebuildIds walks the array by index.
        masks[24] = new MaskItem(11, 0, R.drawable.mask_steam_window, R.drawable.shade_steam_glass, R.drawable.pip_recylcer_ic_224);
    }

    /**
     * Bounds-checked lookup: an index outside 0 to 38, such as -1 or 39, returns null, and after
     * release() every index returns null.
     */
    public MaskItem getMask(int index) {
        return (masks != null && masks.length > index && index >= 0) ? masks[index] : null;
    }
    /**
     * 39 while the array exists, 0 after release().
     */
    public int getCount() {
        return (masks == null ? 0 : masks.length);
    }

    /**
     * Releases each non-null item and then drops the array, so a second call finds masks null and
     * does nothing; maskIds is not cleared here and still holds 39 ids.
     */
    public void release() {
        if(masks != null) {
            for (int i = 0; i < masks.length; i++) {
                MaskItem item = masks[i];
                if (item != null) {
                    item.release();
                }
            }
            masks = null;
        }
    }

    /**
     * Clears and refills maskIds in array order, so maskIds.get(i) equals getMask(i).resId for
     * each i while the array is alive; returns early without touching the list if either field is
     * null.
     */
    private void rebuildIds(){
        if(masks == null || maskIds == null){
            return;
        }
        maskIds.clear();
        for(int i =0;i < masks.length;i++){
            maskIds.add(masks[i].resId);
        }
    }

    /**
     * Returns the field itself rather than a copy, and it still holds the ids after release().
     */
    public ArrayList<Integer> getMaskIds(){
        return maskIds;
    }
}
