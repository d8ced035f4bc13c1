/*
 * Fills a caller-supplied TreeSet with resource stickers, one set per method. Each method looks up
 * drawables named prefix, "_" and n for n from 1 to that set's maximum. Order and uniqueness in
 * the TreeSet come from StickerImage's comparison, which uses only the trailing number. So when
 * two sets are loaded into the same TreeSet, an entry whose number is already present is not
 * added.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.content.Context;

import java.util.TreeSet;

public class StickersLoader {
    /**
     * A prefix plus "_" and a 1-based index forms the drawable name, e.g. ANIMALS_PREFIX with
     * index 3 gives "sticker_smileys_1_animals_3", whose suffix after the last '_' is 3.
     */
    private static final String ANIMALS_PREFIX = "sticker_smileys_1_animals";
    private static final String HANDS_PREFIX = "sticker_hand";
    private static final String GUMMY_PREFIX = "sticker_gummy";
    private static final String EMOTIONS_PREFIX = "sticker_emotion";
    private static final String SMALL_PREFIX = "sticker_small";
    private static final String SQUARES_PREFIX = "sticker_square";
    private static final String BIRTHDAY_PREFIX = "sticker_birthday";
    private static final String YOLKS_PREFIX = "sticker_yolks";
    private static final String COLORS_PREFIX = "sticker_colors";
    private static final String LOVE_PREFIX = "sticker_love";
    private static final String HALLOWEN_PREFIX = "sticker_hallowen";
    private static final String XMAS_PREFIX = "sticker_xmas";
    /**
     * Each count is the highest index looked up: the loops run i from 0 to count - 1 and name i +
     * 1, so 54 covers "_1" through "_54".
     */
    private static final int MAX_ANIMALS_SMILEYS = 54;
    private static final int MAX_HANDS_SMILEYS = 178;
    private static final int MAX_GUMMY_SMILEYS = 39;
    private static final int MAX_EMOTIONS_SMILEYS = 72;
    private static final int MAX_SMALL_SMILEYS = 44;
    private static final int MAX_SQUARES_SMILEYS = 72;
    private static final int MAX_LOVE_SMILEYS = 42;
    private static final int MAX_COLORS_SMILEYS = 78;
    private static final int MAX_YOLKS_SMILEYS = 36;
    private static final int MAX_BIRTHDAY_SMILEYS = 25;
    private static final int MAX_HALLOWEN_SMILEYS = 30;
    private static final int MAX_XMAS_SMILEYS = 102;

    /**
     * Adds up to 72 entries, sticker_emotion_1 to sticker_emotion_72.
     */
    public static void loadEmotionsStickers(Context context, TreeSet<StickerImage> stickers) {
        for(int i = 0; i < MAX_EMOTIONS_SMILEYS; i++){
            // getIdentifier resolves the name at run time and returns 0 when no drawable has that
            // name; such an entry is still added with id 0.
            int resId = context.getResources().getIdentifier(EMOTIONS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            // TreeSet.add keeps the existing element and returns false if a sticker with the same
            // trailing number is already present.
            stickers.add(new StickerImage(resId, EMOTIONS_PREFIX + "_" + (i + 1)));

        }
    }

    /**
     * Adds up to 72 entries, sticker_square_1 to sticker_square_72; into the same set as the
     * emotion stickers, none would be added because numbers 1 to 72 are already taken.
     */
    public static void loadSquaresStickers(Context context, TreeSet<StickerImage> stickers) {
        for(int i = 0; i < MAX_SQUARES_SMILEYS; i++){
            int resId = context.getResources().getIdentifier(SQUARES_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, SQUARES_PREFIX + "_" + (i + 1)));

        }
    }

    /**
     * Adds up to 54 entries, numbered 1 to 54.
     */
    public static void loadAnimalsStickers(Context context, TreeSet<StickerImage> stickers){
        for(int i = 0; i < MAX_ANIMALS_SMILEYS; i++){
            int resId = context.getResources().getIdentifier(ANIMALS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, ANIMALS_PREFIX + "_" + (i + 1)));

        }
    }

    /**
     * Adds up to 42 entries, numbered 1 to 42.
     */
    public static void loadLoveStickers(Context context, TreeSet<StickerImage> stickers){
        for(int i = 0; i < MAX_LOVE_SMILEYS; i++){
            int resId = context.getResources().getIdentifier(LOVE_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, LOVE_PREFIX + "_" + (i + 1)));

        }
    }

    /**
     * Adds up to 78 entries, numbered 1 to 78.
     */
    public static void loadColorsStickers(Context context, TreeSet<StickerImage> stickers){
        for(int i = 0; i < MAX_COLORS_SMILEYS; i++){
            int resId = context.getResources().getIdentifier(COLORS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, COLORS_PREFIX + "_" + (i + 1)));

        }
    }

    /**
     * Adds up to 178 entries, numbered 1 to 178, the largest set here.
     */
    public static void loadHandsStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_HANDS_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(HANDS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, HANDS_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 39 entries, numbered 1 to 39.
     */
    public static void loadGummyStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_GUMMY_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(GUMMY_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, GUMMY_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 44 entries, numbered 1 to 44.
     */
    public static void loadSmallStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_SMALL_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(SMALL_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, SMALL_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 36 entries, numbered 1 to 36.
     */
    public static void loadYolksStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_YOLKS_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(YOLKS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, YOLKS_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 25 entries, numbered 1 to 25, the smallest set here.
     */
    public static void loadBirthdayStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_BIRTHDAY_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(BIRTHDAY_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, BIRTHDAY_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 30 entries, numbered 1 to 30.
     */
    public static void loadHallowenStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_HALLOWEN_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(HALLOWEN_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, HALLOWEN_PREFIX + "_" + (i + 1)));
        }
    }

    /**
     * Adds up to 102 entries, numbered 1 to 102.
     */
    public static void loadXmasStickers(Context context, TreeSet<StickerImage> stickers) {
        for (int i = 0; i < MAX_XMAS_SMILEYS; i++) {
            int resId = context.getResources().getIdentifier(XMAS_PREFIX + "_" + (i + 1), "drawable", context.getPackageName());
            stickers.add(new StickerImage(resId, XMAS_PREFIX + "_" + (i + 1)));
        }
    }
}
