/*
 * Pairs attribute arrays with index constants. Each int[] lists attribute identifiers in ascending
 * order, and each Name_attr constant gives the position of one attribute in the array called Name.
 * When attributes are looked up with one of these arrays, results come back in the array's order,
 * so the constant selects the matching entry. An index stays correct only while the array and its
 * constants change together. Some array values equal fields of R$attr, which links the two
 * classes.
 */
package helium314.keyboard.latin;

/**
 * Both the fields and the array elements are mutable, and each array is shared by reference.
 * Writing one element changes every later lookup that uses that array.
 */
public abstract class R$styleable {
    /**
     * This field has no initializer, so Java sets it to 0, the only position in the one-element
     * ClipboardHistoryView array.
     */
    public static int ClipboardHistoryView_iconPinnedClip;

    public static int[] ClipboardHistoryView = {2130968660};
    /**
     * EmojiPalettesView indices start at 1. Position 0 holds 2130968589, which has no named index
     * in this class.
     */
    public static int EmojiPalettesView_iconEmojiActivitiesTab = 1;
    public static int EmojiPalettesView_iconEmojiEmoticonsTab = 2;
    public static int EmojiPalettesView_iconEmojiFlagsTab = 3;
    public static int EmojiPalettesView_iconEmojiFoodTab = 4;
    public static int EmojiPalettesView_iconEmojiNatureTab = 5;
    public static int EmojiPalettesView_iconEmojiObjectsTab = 6;
    public static int EmojiPalettesView_iconEmojiPeopleTab = 7;
    public static int EmojiPalettesView_iconEmojiRecentsTab = 8;
    public static int EmojiPalettesView_iconEmojiSmileysTab = 9;
    public static int EmojiPalettesView_iconEmojiSymbolsTab = 10;
    public static int EmojiPalettesView_iconEmojiTravelPlacesTab = 11;

    /**
     * Twelve entries, positions 0 to 11; for example, iconEmojiTravelPlacesTab at 11 selects the
     * last value, 2130968659.
     */
    public static int[] EmojiPalettesView = {2130968589, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653,
            2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659};
    /**
     * Defaults to 0, so it selects the first Keyboard entry, 2130968648.
     */
    public static int Keyboard_horizontalGap;
    public static int Keyboard_keyboardBottomPadding = 1;
    public static int Keyboard_keyboardLeftPadding = 2;
    public static int Keyboard_keyboardRightPadding = 3;
    public static int Keyboard_keyboardTopPadding = 4;
    public static int Keyboard_popupKeysTemplate = 5;
    public static int Keyboard_rowHeight = 6;
    public static int Keyboard_themeId = 7;
    public static int Keyboard_touchPositionCorrectionData = 8;
    public static int Keyboard_verticalGap = 9;


    /**
     * Ten entries, and the constants 0 to 9 name each position exactly once; for example,
     * verticalGap at 9 selects 2130968784.
     */
    public static int[] Keyboard = {2130968648, 2130968703, 2130968706, 2130968707, 2130968710, 2130968748, 2130968754,
            2130968777, 2130968780, 2130968784};

    /**
     * None of the ten positions has a named index here. Positions 0 to 4 equal R$attr
     * clipboardHistoryViewStyle, emojiPalettesViewStyle, keyboardStyle, keyboardViewStyle and
     * mainKeyboardViewStyle. Position 7 equals popupKeysKeyboardViewStyle, and positions 8 and 9
     * equal suggestionStripViewStyle and suggestionWordStyle.
     */
    public static int[] KeyboardTheme = {2130968591, 2130968599, 2130968708, 2130968711, 2130968722, 2130968745,
            2130968746, 2130968747, 2130968772, 2130968773};
    /**
     * Defaults to 0, so it selects the first KeyboardView entry, 2130968619.
     */
    public static int KeyboardView_functionalKeyBackground;
    public static int KeyboardView_keyBackground = 1;
    public static int KeyboardView_keyHintLetterPadding = 2;
    public static int KeyboardView_keyPopupHintLetter = 3;
    public static int KeyboardView_keyPopupHintLetterPadding = 4;
    public static int KeyboardView_keyShiftedLetterHintPadding = 5;
    public static int KeyboardView_keyTextShadowRadius = 6;
    public static int KeyboardView_spacebarBackground = 7;
    public static int KeyboardView_spacebarIconWidthRatio = 8;
    public static int KeyboardView_spacebarNoBorderBackground = 9;
    /**
     * The index jumps from 9 to 13, the last of the fourteen entries. Positions 10 to 12 hold the
     * values of R$attr state_has_popup_keys, state_left_edge and state_right_edge.
     */
    public static int KeyboardView_verticalCorrection = 13;

    public static int[] KeyboardView = {2130968619, 2130968668, 2130968673, 2130968683, 2130968684, 2130968693,
            2130968699, 2130968760, 2130968761, 2130968762, 2130968766, 2130968767, 2130968768, 2130968783};
    /**
     * Eighteen entries in ascending order, none of which has a named index in this class.
     */
    public static int[] Keyboard_Case = {2130968592, 2130968593, 2130968598, 2130968647, 2130968662, 2130968664,
            2130968665, 2130968666, 2130968705, 2130968709, 2130968713, 2130968718, 2130968721, 2130968730, 2130968731,
            2130968734, 2130968735, 2130968737};
    /**
     * A single entry with no named index.
     */
    public static int[] Keyboard_Include = {2130968704};
    /**
     * Keyboard_Key indices start at 3 and skip 7, 17, 18 and 23, so positions 0 to 2, those gaps
     * and 25 to 26 have no named index.
     */
    public static int Keyboard_Key_keyHintLabelOffCenterRatio = 3;
    public static int Keyboard_Key_keyHintLabelRatio = 4;
    public static int Keyboard_Key_keyHintLabelVerticalAdjustment = 5;
    public static int Keyboard_Key_keyHintLetterRatio = 6;
    public static int Keyboard_Key_keyLabelFlags = 8;
    public static int Keyboard_Key_keyLabelOffCenterRatio = 9;
    public static int Keyboard_Key_keyLabelSize = 10;
    public static int Keyboard_Key_keyLargeLetterRatio = 11;
    public static int Keyboard_Key_keyLetterSize = 12;
    public static int Keyboard_Key_keyPreviewTextRatio = 13;
    public static int Keyboard_Key_keyShiftedLetterHintActivatedColor = 14;
    public static int Keyboard_Key_keyShiftedLetterHintInactivatedColor = 15;
    public static int Keyboard_Key_keyShiftedLetterHintRatio = 16;

    /**
     * Resumes at 19 after 16; for example, keyTextShadowColor at 20 selects 2130968698.
     */
    public static int Keyboard_Key_keyTextInactivatedColor = 19;
    public static int Keyboard_Key_keyTextShadowColor = 20;
    public static int Keyboard_Key_keyTypeface = 21;
    public static int Keyboard_Key_keyWidth = 22;
    /**
     * Position 24 selects 2130968724, the only value between 2130968702 and 2130968785.
     */
    public static int Keyboard_Key_maxPopupKeysColumn = 24;

    /**
     * Twenty-seven entries; for example, keyWidth at 22 selects 2130968701 and keyLetterSize at 12
     * selects 2130968682.
     */
    public static int[] Keyboard_Key = {2130968579, 2130968667, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968674, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968687, 2130968691,
            2130968692, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968700, 2130968701, 2130968702,
            2130968724, 2130968785, 2130968786};
    /**
     * Two entries with no named index.
     */
    public static int[] Keyboard_KeyStyle = {2130968736, 2130968770};
    /**
     * Fifty entries, and the constants that follow name positions 0 to 49 exactly once each; for
     * example, touchNoiseThresholdTime at 49 selects the last value, 2130968779.
     */
    public static int[] MainKeyboardView = {2130968580, 2130968581, 2130968588, 2130968620, 2130968621, 2130968622,
            2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968628, 2130968629, 2130968630, 2130968631,
            2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640,
            2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968661, 2130968675, 2130968676, 2130968685,
            2130968686, 2130968688, 2130968689, 2130968690, 2130968714, 2130968715, 2130968716, 2130968717, 2130968743,
            2130968744, 2130968756, 2130968757, 2130968758, 2130968759, 2130968775, 2130968778, 2130968779};
    /**
     * Defaults to 0, so it selects 2130968580. These constants follow their array rather than
     * preceding it, which is harmless because no initializer here reads another field.
     */
    public static int MainKeyboardView_altCodeKeyWhileTypingFadeinAnimator;
    public static int MainKeyboardView_altCodeKeyWhileTypingFadeoutAnimator = 1;
    public static int MainKeyboardView_backgroundDimAlpha = 2;
    public static int MainKeyboardView_gestureDetectFastMoveSpeedThreshold = 3;
    public static int MainKeyboardView_gestureDynamicDistanceThresholdFrom = 4;
    public static int MainKeyboardView_gestureDynamicDistanceThresholdTo = 5;
    public static int MainKeyboardView_gestureDynamicThresholdDecayDuration = 6;
    public static int MainKeyboardView_gestureDynamicTimeThresholdFrom = 7;
    public static int MainKeyboardView_gestureDynamicTimeThresholdTo = 8;
    public static int MainKeyboardView_gestureFloatingPreviewHorizontalPadding = 9;
    public static int MainKeyboardView_gestureFloatingPreviewRoundRadius = 10;
    public static int MainKeyboardView_gestureFloatingPreviewTextOffset = 11;
    public static int MainKeyboardView_gestureFloatingPreviewTextSize = 12;
    public static int MainKeyboardView_gestureFloatingPreviewVerticalPadding = 13;
    public static int MainKeyboardView_gestureRecognitionMinimumTime = 14;
    public static int MainKeyboardView_gestureRecognitionSpeedThreshold = 15;
    public static int MainKeyboardView_gestureRecognitionUpdateTime = 16;
    public static int MainKeyboardView_gestureSamplingMinimumDistance = 17;
    public static int MainKeyboardView_gestureStaticTimeThresholdAfterFastTyping = 18;
    public static int MainKeyboardView_gestureTrailBodyRatio = 19;
    public static int MainKeyboardView_gestureTrailEndWidth = 20;
    public static int MainKeyboardView_gestureTrailFadeoutStartDelay = 21;
    public static int MainKeyboardView_gestureTrailMaxInterpolationAngularThreshold = 22;
    public static int MainKeyboardView_gestureTrailMaxInterpolationDistanceThreshold = 23;
    public static int MainKeyboardView_gestureTrailMaxInterpolationSegments = 24;
    public static int MainKeyboardView_gestureTrailMinSamplingDistance = 25;
    public static int MainKeyboardView_gestureTrailShadowRatio = 26;
    public static int MainKeyboardView_gestureTrailStartWidth = 27;
    public static int MainKeyboardView_gestureTrailUpdateInterval = 28;
    public static int MainKeyboardView_ignoreAltCodeKeyTimeout = 29;
    public static int MainKeyboardView_keyHysteresisDistance = 30;
    public static int MainKeyboardView_keyHysteresisDistanceForSlidingModifier = 31;
    public static int MainKeyboardView_keyPreviewBackground = 32;
    public static int MainKeyboardView_keyPreviewOffset = 33;
    public static int MainKeyboardView_keyRepeatInterval = 34;
    public static int MainKeyboardView_keyRepeatStartTimeout = 35;
    public static int MainKeyboardView_keySelectionByDraggingFinger = 36;
    public static int MainKeyboardView_languageOnSpacebarFadeoutAnimator = 37;
    public static int MainKeyboardView_languageOnSpacebarTextRatio = 38;
    public static int MainKeyboardView_languageOnSpacebarTextShadowColor = 39;
    public static int MainKeyboardView_languageOnSpacebarTextShadowRadius = 40;
    public static int MainKeyboardView_popupKeysKeyboardForActionLayout = 41;
    public static int MainKeyboardView_popupKeysKeyboardLayout = 42;
    public static int MainKeyboardView_showPopupKeysKeyboardAtTouchedPoint = 43;
    public static int MainKeyboardView_slidingKeyInputPreviewBodyRatio = 44;
    public static int MainKeyboardView_slidingKeyInputPreviewShadowRatio = 45;
    public static int MainKeyboardView_slidingKeyInputPreviewWidth = 46;
    public static int MainKeyboardView_suppressKeyPreviewAfterBatchInputDuration = 47;
    public static int MainKeyboardView_touchNoiseThresholdDistance = 48;
    public static int MainKeyboardView_touchNoiseThresholdTime = 49;
    /**
     * Defaults to 0, the only position in the one-element PopupKeysKeyboardView array, whose value
     * is 2130968597.
     */
    public static int PopupKeysKeyboardView_divider;

    public static int[] PopupKeysKeyboardView = {2130968597};

    /**
     * Three entries with no named index in this class.
     */
    public static int[] SeekBarDialogPreference = {2130968725, 2130968728, 2130968769};
    /**
     * Defaults to 0, so it selects the first SuggestionStripView entry, 2130968578.
     */
    public static int SuggestionStripView_alphaObsoleted;
    public static int SuggestionStripView_centerSuggestionPercentile = 1;
    public static int SuggestionStripView_maxMoreSuggestionsRow = 2;
    public static int SuggestionStripView_minMoreSuggestionsWidth = 3;
    public static int SuggestionStripView_suggestionStripOptions = 4;
    public static int SuggestionStripView_suggestionsCountInStrip = 5;

    /**
     * Six entries, and positions 0 to 5 are each named once; for example, suggestionsCountInStrip
     * at 5 selects 2130968774.
     */
    public static int[] SuggestionStripView = {2130968578, 2130968590, 2130968723, 2130968727, 2130968771, 2130968774};
}
