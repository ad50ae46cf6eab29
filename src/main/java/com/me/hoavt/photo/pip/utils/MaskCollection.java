package com.me.hoavt.photo.pip.utils;

import com.me.hoavt.photo.pip.PipResources;
import com.me.hoavt.photo.pip.model.MaskItem;

import java.util.ArrayList;

/**
 * Fixed catalogue of mask items built once in the constructor. The index in masks is the position
 * getMask uses, and maskIds mirrors masks entry for entry.
 */
public class MaskCollection {
    public MaskItem[] masks = null;
    public ArrayList<Integer> maskIds = new ArrayList<>();

    public MaskCollection() {
        initMasks();
        rebuildIds();
    }

    /**
     * 25+2+12 = 39 slots, indices 0 to 38. Every slot must be filled, because rebuildIds reads
     * resId from each element with no null check. A gap throws NullPointerException from the
     * constructor. The order of assignment does not matter, only that no index is left empty.
     * Adding an entry means raising the size expression too, or the assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    private void initMasks() {
        masks = new MaskItem[25+2+12];
        masks[0] = new MaskItem(323, 0, PipResources.DrawableIds.window_mask, PipResources.DrawableIds.window_overlay, PipResources.DrawableIds.pip_recylcer_ic_239);
        masks[1] = new MaskItem(88, 72, PipResources.DrawableIds.bath_bubble_mask, PipResources.DrawableIds.bath_bubble, PipResources.DrawableIds.pip_recylcer_ic_210);
        masks[2] = new MaskItem(125, 60, PipResources.DrawableIds.glass_crack_mask, PipResources.DrawableIds.glass_crack_overlay, PipResources.DrawableIds.pip_recylcer_ic_237);
        masks[3] = new MaskItem(53, 139, PipResources.DrawableIds.fishbowl_mask, PipResources.DrawableIds.fishbowl_overlay, PipResources.DrawableIds.pip_recylcer_ic_205);
        masks[4] = new MaskItem(289, 15, PipResources.DrawableIds.bottle_mask, PipResources.DrawableIds.bottle_overlay, PipResources.DrawableIds.pip_recylcer_ic_201);
        masks[5] = new MaskItem(77, 92, PipResources.DrawableIds.bubbles_mask, PipResources.DrawableIds.bubbles_overlay, PipResources.DrawableIds.pip_recylcer_ic_232);
        masks[6] = new MaskItem(0, 0, PipResources.DrawableIds.zip_mask, PipResources.DrawableIds.zip_overlay, PipResources.DrawableIds.pip_recylcer_ic_236);
        masks[7] = new MaskItem(165, 35, PipResources.DrawableIds.mask_coffee_love, PipResources.DrawableIds.shade_coffee_love, PipResources.DrawableIds.pip_recylcer_ic_223);
        masks[8] = new MaskItem(103, 129, PipResources.DrawableIds.six_zip_mask, PipResources.DrawableIds.six_zip_overlay, PipResources.DrawableIds.pip_recylcer_ic_233);
        masks[9] = new MaskItem(68, 175, PipResources.DrawableIds.apple_glass_mask, PipResources.DrawableIds.apple_glass_overlay, PipResources.DrawableIds.pip_recylcer_ic_234);
        masks[10] = new MaskItem(134, 87, PipResources.DrawableIds.phone2_mask, PipResources.DrawableIds.phone2_overlay, PipResources.DrawableIds.pip_recylcer_ic_228);
        masks[11] = new MaskItem(154, 205, PipResources.DrawableIds.glass_cup_mask, PipResources.DrawableIds.glass_cup_overlay, PipResources.DrawableIds.pip_recylcer_ic_231);
        masks[12] = new MaskItem(83, 204, PipResources.DrawableIds.bottle_4_mask, PipResources.DrawableIds.bottle_4_overlay, PipResources.DrawableIds.pip_recylcer_ic_211);
        masks[13] = new MaskItem(68, 69, PipResources.DrawableIds.panel_mask, PipResources.DrawableIds.panel_overlay, PipResources.DrawableIds.pip_recylcer_ic_213);
        masks[14] = new MaskItem(183, 139, PipResources.DrawableIds.jar_mask, PipResources.DrawableIds.jar_overlay, PipResources.DrawableIds.pip_recylcer_ic_208);
        masks[15] = new MaskItem(40, 44, PipResources.DrawableIds.heart_mask, PipResources.DrawableIds.heart_overlay, PipResources.DrawableIds.pip_recylcer_ic_207);
        masks[16] = new MaskItem(0, 111, PipResources.DrawableIds.mask_book, PipResources.DrawableIds.shade_book, PipResources.DrawableIds.pip_recylcer_ic_222);
        masks[17] = new MaskItem(430, 5, PipResources.DrawableIds.drop_mask, PipResources.DrawableIds.drop_overlay, PipResources.DrawableIds.pip_recylcer_ic_204);
        masks[18] = new MaskItem(20, 251, PipResources.DrawableIds.umbrella_mask, PipResources.DrawableIds.umbrella_overlay, PipResources.DrawableIds.pip_recylcer_ic_238);
        masks[19] = new MaskItem(178, 175, PipResources.DrawableIds.foot_ball_mask, PipResources.DrawableIds.football_overlay, PipResources.DrawableIds.pip_recylcer_ic_227);
        masks[20] = new MaskItem(86, 201, PipResources.DrawableIds.apple_mask, PipResources.DrawableIds.apple_overlay, PipResources.DrawableIds.pip_recylcer_ic_212);
        masks[21] = new MaskItem(62, 238, PipResources.DrawableIds.frame_rope_mask, PipResources.DrawableIds.frame_rope_overlay, PipResources.DrawableIds.pip_recylcer_ic_215);
        masks[22] = new MaskItem(262, 208, PipResources.DrawableIds.balloon_mask, PipResources.DrawableIds.balloon_overlay, PipResources.DrawableIds.pip_recylcer_ic_200);
        masks[23] = new MaskItem(116, 194, PipResources.DrawableIds.glass_plate_mask, PipResources.DrawableIds.glass_plate_overlay, PipResources.DrawableIds.pip_recylcer_ic_230);
        masks[25] = new MaskItem(16, 114, PipResources.DrawableIds.open_book_mask, PipResources.DrawableIds.open_book_overlay, PipResources.DrawableIds.pip_recylcer_ic_235);

        masks[26] = new MaskItem(30, 21, PipResources.DrawableIds.mask_empty_milk_bottle, PipResources.DrawableIds.shade_empty_milk_bottle6, PipResources.DrawableIds.pip_recylcer_ic_226);
        masks[27] = new MaskItem(49, 131, PipResources.DrawableIds.bubble_mask, PipResources.DrawableIds.bubble_overlay, PipResources.DrawableIds.pip_recylcer_ic_202);

        masks[28] = new MaskItem(245, 10, PipResources.DrawableIds.bulb_mask, PipResources.DrawableIds.bulb_overlay, PipResources.DrawableIds.pip_recylcer_ic_203);
        masks[29] = new MaskItem(74, 16, PipResources.DrawableIds.frame_mask, PipResources.DrawableIds.frame_overlay, PipResources.DrawableIds.pip_recylcer_ic_206);
        masks[30] = new MaskItem(83, 59, PipResources.DrawableIds.plaket_mask, PipResources.DrawableIds.plaket_overlay, PipResources.DrawableIds.pip_recylcer_ic_218);
        masks[31] = new MaskItem(51, 312, PipResources.DrawableIds.pot_mask,PipResources. DrawableIds.pot_overlay, PipResources.DrawableIds.pip_recylcer_ic_229);
        masks[32] = new MaskItem(86, 110, PipResources.DrawableIds.mask_water_heart, PipResources.DrawableIds.shade_water_heart, PipResources.DrawableIds.pip_recylcer_ic_217);

        masks[33] = new MaskItem(236, 147, PipResources.DrawableIds.lense_mask, PipResources.DrawableIds.lense_overlay, PipResources.DrawableIds.pip_recylcer_ic_209);
        masks[34] = new MaskItem(359, 105, PipResources.DrawableIds.phone_mask, PipResources.DrawableIds.phone_overlay, PipResources.DrawableIds.pip_recylcer_ic_216);
        masks[35] = new MaskItem(223, 222, PipResources.DrawableIds.mask_bubble, PipResources.DrawableIds.shade_bubble, PipResources.DrawableIds.pip_recylcer_ic_220);
        masks[36] = new MaskItem(19, 221, PipResources.DrawableIds.mask_water_drop, PipResources.DrawableIds.shade_water_drop, PipResources.DrawableIds.pip_recylcer_ic_225);
        masks[37] = new MaskItem(125, 105, PipResources.DrawableIds.mask_macbook, PipResources.DrawableIds.shade_macbook, PipResources.DrawableIds.pip_recylcer_ic_219);
        masks[38] = new MaskItem(146, 215, PipResources.DrawableIds.mask_glass_water, PipResources.DrawableIds.shade_glass_water, PipResources.DrawableIds.pip_recylcer_ic_221);
        // Fills slot 24, which is skipped in the run from 23 to 25 above.
        masks[24] = new MaskItem(11, 0, PipResources.DrawableIds.mask_steam_window, PipResources.DrawableIds.shade_steam_glass, PipResources.DrawableIds.pip_recylcer_ic_224);
    }

    /**
     * A negative or out-of-range index, or a released collection, gives null instead of throwing.
     */
    public MaskItem getMask(int index) {
        return (masks != null && masks.length > index && index >= 0) ? masks[index] : null;
    }
    /**
     * Becomes 0 after release.
     */
    public int getCount() {
        return (masks == null ? 0 : masks.length);
    }

    /**
     * Releases every item and drops the array. Afterwards getMask returns null and getCount
     * returns 0. maskIds is not cleared, so getMaskIds still returns the ids collected at
     * construction. A second call does nothing because masks is already null.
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
     * Builds one id per slot in the same order as masks, so position i in maskIds belongs to
     * getMask(i). The list is cleared first so that repeated calls do not add duplicates.
     */
    private void rebuildIds(){
        if(masks == null || maskIds == null){
            return;
        }
        maskIds.clear();;
        for(int i =0;i < masks.length;i++){
            maskIds.add(masks[i].resId);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller are seen by every other user
     * of this collection.
     */
    public ArrayList<Integer> getMaskIds(){
        return maskIds;
    }
}
