/*
 * Maps each custom view's styleable attributes to array positions. A view passes one of the int
 * arrays to obtainStyledAttributes and reads the returned TypedArray at the matching Name_attr
 * constant. Some arrays alias R.styleable, so their contents come from the generated resources.
 * Others are literal id lists kept in this file. The class holds only static constants and, being
 * abstract, cannot be instantiated.
 */
package unnamed;

import com.solrerel.voice.wifiassistant.R;

public abstract class ViewAttrs {
  /**
   * Every array is in ascending numeric order, and its index constants run 0..n-1 in alphabetical
   * order of the attribute name. Inserting or reordering an entry shifts every later index, so the
   * array and the constants must change together. The arrays the views read come from R.styleable
   * (aapt 1 cannot give their attrs the original numbers); res/values/attrs.xml declares the attrs
   * in name order, so aapt sorts each array into the order of these constants.
   */
  public static final int[] AroundCircleView = R.styleable.AroundCircleView;
  /**
   * Indices 0..2 follow the name order textBgColor, textColor, textSize. A new attr named textFont
   * would sort between textColor and textSize, take index 2 and push textSize to 3.
   */
  public static final int AroundCircleView_textBgColor = 0;
  public static final int AroundCircleView_textColor = 1;
  public static final int AroundCircleView_textSize = 2;
  /**
   * The array is regenerated from attrs.xml, but these constants are not, so adding an attr to the
   * CircleImageView declaration means renumbering them by hand.
   */
  public static final int[] CircleImageView = R.styleable.CircleImageView;
  public static final int CircleImageView_border_color = 0;
  public static final int CircleImageView_border_overlay = 1;
  public static final int CircleImageView_border_width = 2;
  /**
   * This literal list has 8 ids, so valid indices are 0..7. The smallest value, 16843296, comes
   * first; the other seven are the consecutive ids 2130968769 through 2130968775, in the order of
   * the cet_ names.
   */
  public static final int[] CodeEditText = new int[] { 16843296, 2130968769
      , 2130968770, 2130968771, 2130968772
      , 2130968773, 2130968774
      , 2130968775
  };
  /**
   * android_inputType sorts before every cet_ name, so index 0 fits both the name order and the
   * numeric order of the array.
   */
  public static final int CodeEditText_android_inputType = 0;
  public static final int CodeEditText_cet_code_background = 1;
  public static final int CodeEditText_cet_maxLength = 2;
  public static final int CodeEditText_cet_spacing = 3;
  public static final int CodeEditText_cet_strokeHeight = 4;
  public static final int CodeEditText_cet_strokeWidth = 5;
  public static final int CodeEditText_cet_textColor = 6;
  public static final int CodeEditText_cet_textSize = 7;
  /**
   * Eight indices, 0..7. countDown_currentValue at 3 comes before countDown_firstColor at 4
   * because 'c' sorts before 'f' after the shared prefix.
   */
  public static final int[] CountDownCircleView = R.styleable.CountDownCircleView;
  public static final int CountDownCircleView_countDown_centerTextColor = 0;
  public static final int CountDownCircleView_countDown_centerTextSize = 1;
  public static final int CountDownCircleView_countDown_circleWidth = 2;
  public static final int CountDownCircleView_countDown_currentValue = 3;
  public static final int CountDownCircleView_countDown_firstColor = 4;
  public static final int CountDownCircleView_countDown_isShowGradient = 5;
  public static final int CountDownCircleView_countDown_maxValue = 6;
  public static final int CountDownCircleView_countDown_secondColor = 7;
  /**
   * Eighteen indices, 0..17. ikvs_key at 9 comes before ikvs_keyFontColor at 10 because a name
   * that is a prefix of another sorts first.
   */
  public static final int[] IconKeySwitchItemView = R.styleable.IconKeySwitchItemView;
  public static final int IconKeySwitchItemView_ikvs_arrowHeight = 0;
  public static final int IconKeySwitchItemView_ikvs_arrowResId = 1;
  public static final int IconKeySwitchItemView_ikvs_arrowWidth = 2;
  public static final int IconKeySwitchItemView_ikvs_backgroundColor = 3;
  public static final int IconKeySwitchItemView_ikvs_hasArrow = 4;
  public static final int IconKeySwitchItemView_ikvs_hasIcon = 5;
  public static final int IconKeySwitchItemView_ikvs_hint = 6;
  public static final int IconKeySwitchItemView_ikvs_iconResId = 7;
  public static final int IconKeySwitchItemView_ikvs_isSwitchOpen = 8;
  public static final int IconKeySwitchItemView_ikvs_key = 9;
  public static final int IconKeySwitchItemView_ikvs_keyFontColor = 10;
  public static final int IconKeySwitchItemView_ikvs_keyFontSize = 11;
  public static final int IconKeySwitchItemView_ikvs_keyWidth = 12;
  public static final int IconKeySwitchItemView_ikvs_required = 13;
  public static final int IconKeySwitchItemView_ikvs_type = 14;
  public static final int IconKeySwitchItemView_ikvs_value = 15;
  public static final int IconKeySwitchItemView_ikvs_valueFontColor = 16;
  public static final int IconKeySwitchItemView_ikvs_valueFontSize = 17;
  /**
   * Nineteen indices, 0..18, so index 18 is only valid if the aliased array holds at least 19
   * entries in this order.
   */
  public static final int[] IconKeyValueItemView = R.styleable.IconKeyValueItemView;
  public static final int IconKeyValueItemView_ikv_arrowHeight = 0;
  public static final int IconKeyValueItemView_ikv_arrowResId = 1;
  public static final int IconKeyValueItemView_ikv_arrowWidth = 2;
  public static final int IconKeyValueItemView_ikv_backgroundColor = 3;
  public static final int IconKeyValueItemView_ikv_hasArrow = 4;
  public static final int IconKeyValueItemView_ikv_hasIcon = 5;
  public static final int IconKeyValueItemView_ikv_hasPoint = 6;
  public static final int IconKeyValueItemView_ikv_hint = 7;
  public static final int IconKeyValueItemView_ikv_iconPoint = 8;
  public static final int IconKeyValueItemView_ikv_iconResId = 9;
  public static final int IconKeyValueItemView_ikv_key = 10;
  public static final int IconKeyValueItemView_ikv_keyFontColor = 11;
  public static final int IconKeyValueItemView_ikv_keyFontSize = 12;
  public static final int IconKeyValueItemView_ikv_keyWidth = 13;
  public static final int IconKeyValueItemView_ikv_required = 14;
  public static final int IconKeyValueItemView_ikv_value = 15;
  public static final int IconKeyValueItemView_ikv_valueFontColor = 16;
  public static final int IconKeyValueItemView_ikv_valueFontSize = 17;
  /**
   * iky_type sorts after every ikv_ name because 'y' follows 'v', which is why it sits at the end
   * with index 18 despite its different prefix.
   */
  public static final int IconKeyValueItemView_iky_type = 18;
  /**
   * Twelve consecutive ids, 2130969610 to 2130969621, so index i holds 2130969610 + i:
   * mrl_rippleHover at 7 reads 2130969617.
   */
  public static final int[] MaterialRippleLayout = new int[] { 2130969610
      , 2130969611, 2130969612
      , 2130969613, 2130969614
      , 2130969615, 2130969616
      , 2130969617, 2130969618
      , 2130969619, 2130969620
      , 2130969621
  };
  /**
   * mrl_rippleDelayClick at 3 comes before mrl_rippleDimension at 4 because 'e' sorts before 'i'
   * after the common 'mrl_rippleD'.
   */
  public static final int MaterialRippleLayout_mrl_rippleAlpha = 0;
  public static final int MaterialRippleLayout_mrl_rippleBackground = 1;
  public static final int MaterialRippleLayout_mrl_rippleColor = 2;
  public static final int MaterialRippleLayout_mrl_rippleDelayClick = 3;
  public static final int MaterialRippleLayout_mrl_rippleDimension = 4;
  public static final int MaterialRippleLayout_mrl_rippleDuration = 5;
  public static final int MaterialRippleLayout_mrl_rippleFadeDuration = 6;
  public static final int MaterialRippleLayout_mrl_rippleHover = 7;
  public static final int MaterialRippleLayout_mrl_rippleInAdapter = 8;
  public static final int MaterialRippleLayout_mrl_rippleOverlay = 9;
  public static final int MaterialRippleLayout_mrl_ripplePersistent = 10;
  public static final int MaterialRippleLayout_mrl_rippleRoundedCorners = 11;
  /**
   * Eighteen indices, 0..17, for the navigation bar attrs.
   */
  public static final int[] NavView = R.styleable.NavView;
  public static final int NavView_navBgColor = 0;
  public static final int NavView_navHasColor = 1;
  public static final int NavView_navHasDivider = 2;
  public static final int NavView_navHasLeftBtn = 3;
  public static final int NavView_navHasRightBtn = 4;
  /**
   * Each numbered variant sits right after its base name, since a prefix sorts first:
   * navHasRightBtn is 4 and navHasRightBtn2 is 5.
   */
  public static final int NavView_navHasRightBtn2 = 5;
  public static final int NavView_navLeftIconPadding = 6;
  public static final int NavView_navLeftIconSrc = 7;
  public static final int NavView_navRightIconPadding = 8;
  /**
   * navRightIconPadding2 at 9 falls between navRightIconPadding at 8 and navRightIconSrc at 10
   * because 'P' sorts before 'S'.
   */
  public static final int NavView_navRightIconPadding2 = 9;
  public static final int NavView_navRightIconSrc = 10;
  public static final int NavView_navRightIconSrc2 = 11;
  public static final int NavView_navRightTxt = 12;
  public static final int NavView_navRightTxtFontSize = 13;
  public static final int NavView_navShowStatusBar = 14;
  public static final int NavView_navTitle = 15;
  public static final int NavView_navTitleFontColor = 16;
  public static final int NavView_navTitleFontSize = 17;
  /**
   * Nine indices, 0..8. These names have no view prefix, so their order rests on the names alone:
   * maxScale at 6 comes before minScale at 7 because 'a' sorts before 'i'.
   */
  public static final int[] RadioRuleView = R.styleable.RadioRuleView;
  public static final int RadioRuleView_cursorColor = 0;
  public static final int RadioRuleView_difference = 1;
  public static final int RadioRuleView_fontColor = 2;
  public static final int RadioRuleView_fontSize = 3;
  public static final int RadioRuleView_interval = 4;
  public static final int RadioRuleView_marginLR = 5;
  public static final int RadioRuleView_maxScale = 6;
  public static final int RadioRuleView_minScale = 7;
  public static final int RadioRuleView_scaleColor = 8;
  /**
   * Five indices, 0..4. rb_inner_color at 1 comes before rb_outer_color at 2 because 'i' sorts
   * before 'o'.
   */
  public static final int[] RecordButton = R.styleable.RecordButton;
  public static final int RecordButton_rb_icon = 0;
  public static final int RecordButton_rb_inner_color = 1;
  public static final int RecordButton_rb_outer_color = 2;
  public static final int RecordButton_rb_stroke_color = 3;
  public static final int RecordButton_rb_stroke_width = 4;
  /**
   * Five indices, 0..4. circleColor at 0 comes before circleRadius at 1 because 'C' sorts before
   * 'R'.
   */
  public static final int[] SetChargeTimeView = R.styleable.SetChargeTimeView;
  public static final int SetChargeTimeView_circleColor = 0;
  public static final int SetChargeTimeView_circleRadius = 1;
  public static final int SetChargeTimeView_lineColor = 2;
  public static final int SetChargeTimeView_lineWidth = 3;
  public static final int SetChargeTimeView_totalCount = 4;
  /**
   * Four ids that are not consecutive, at indices 0..3: appColorPrimaryDark pairs with 2130968638,
   * mainTabContacts with 2130969460, mainTabMine with 2130969461 and toolbarInputBoxColor with
   * 2130970115.
   */
  public static final int[] ThemeAttr = new int[] { 2130968638
      , 2130969460, 2130969461
      , 2130970115
  };
  public static final int ThemeAttr_appColorPrimaryDark = 0;
  public static final int ThemeAttr_mainTabContacts = 1;
  public static final int ThemeAttr_mainTabMine = 2;
  public static final int ThemeAttr_toolbarInputBoxColor = 3;
  /**
   * Thirty-five ids, indices 0..34, with gaps in the numeric run (2130969187 is followed by
   * 2130969189). An entry's index therefore cannot be worked out from its value; labelText at 15,
   * for instance, holds 2130969342.
   */
  public static final int[] ViewfinderView = new int[] { 2130968936
      , 2130968943, 2130968944
      , 2130969180, 2130969181
      , 2130969182, 2130969183
      , 2130969184, 2130969185
      , 2130969186, 2130969187
      , 2130969189, 2130969190
      , 2130969194, 2130969195, 2130969342
      , 2130969343, 2130969344
      , 2130969345, 2130969346
      , 2130969347, 2130969350
      , 2130969351, 2130969352
      , 2130969467, 2130969699
      , 2130969700, 2130969701
      , 2130969702, 2130969703
      , 2130969774, 2130969775
      , 2130969776, 2130969828
      , 2130970167
  };
  /**
   * The corner names take 0..2 ahead of every frame name because 'c' sorts before 'f'.
   * cornerRectHeight at 1 comes before cornerRectWidth at 2.
   */
  public static final int ViewfinderView_cornerColor = 0;
  public static final int ViewfinderView_cornerRectHeight = 1;
  public static final int ViewfinderView_cornerRectWidth = 2;
  public static final int ViewfinderView_frameColor = 3;
  public static final int ViewfinderView_frameGravity = 4;
  public static final int ViewfinderView_frameHeight = 5;
  public static final int ViewfinderView_frameLineWidth = 6;
  public static final int ViewfinderView_framePaddingBottom = 7;
  public static final int ViewfinderView_framePaddingLeft = 8;
  public static final int ViewfinderView_framePaddingRight = 9;
  public static final int ViewfinderView_framePaddingTop = 10;
  public static final int ViewfinderView_frameRatio = 11;
  public static final int ViewfinderView_frameWidth = 12;
  public static final int ViewfinderView_gridColumn = 13;
  public static final int ViewfinderView_gridHeight = 14;
  /**
   * labelText at 15 heads the six label names because it is a prefix of labelTextColor at 16 and
   * the others through labelTextWidth at 20.
   */
  public static final int ViewfinderView_labelText = 15;
  public static final int ViewfinderView_labelTextColor = 16;
  public static final int ViewfinderView_labelTextLocation = 17;
  public static final int ViewfinderView_labelTextPadding = 18;
  public static final int ViewfinderView_labelTextSize = 19;
  public static final int ViewfinderView_labelTextWidth = 20;
  public static final int ViewfinderView_laserColor = 21;
  public static final int ViewfinderView_laserDrawable = 22;
  public static final int ViewfinderView_laserStyle = 23;
  public static final int ViewfinderView_maskColor = 24;
  /**
   * pointColor through pointStrokeRatio are the five consecutive ids 2130969699 to 2130969703 at
   * indices 25..29.
   */
  public static final int ViewfinderView_pointColor = 25;
  public static final int ViewfinderView_pointDrawable = 26;
  public static final int ViewfinderView_pointRadius = 27;
  public static final int ViewfinderView_pointStrokeColor = 28;
  public static final int ViewfinderView_pointStrokeRatio = 29;
  /**
   * The three scanner names take indices 30..32 and the consecutive ids 2130969774 to 2130969776.
   */
  public static final int ViewfinderView_scannerAnimationDelay = 30;
  public static final int ViewfinderView_scannerLineHeight = 31;
  public static final int ViewfinderView_scannerLineMoveDistance = 32;
  public static final int ViewfinderView_showPointAnim = 33;
  /**
   * viewfinderStyle is the last name in order and the largest id, 2130970167, so index 34 is the
   * final slot. An attr sorting after it would take index 35.
   */
  public static final int ViewfinderView_viewfinderStyle = 34;
}
