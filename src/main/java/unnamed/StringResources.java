/*
 * Holds int IDs for string resources as public constants.
 */
package unnamed;

public abstract class StringResources {
  /**
   * Fields initialised in their declarations are constant variables, so javac copies their values
   * into the classes that use them, and changing one means recompiling those classes.
   */
  public static final int aurora_avatar_desc = 2131886129;
  
  public static final int aurora_file_not_found_toast = 2131886130;
  
  public static final int aurora_font_fontFamily_medium = 2131886131;
  
  /**
   * Fields assigned in the static block are not compile-time constants. Other classes read them at
   * runtime and cannot use them as switch case labels.
   */
  public static final int aurora_symbol_second;
  
  public static final int name_card = 2131886683;
  
  public static final int welcome_use_solrerel = 2131887784;
  
  public static final int click_watch_demo_video;
  
  public static final int has_been_arrived;
  
  public static final int has_been_listened;
  
  public static final int has_been_read;
  
  public static final int huawei_api_lt_26_setup_guide_text;
  
  public static final int huawei_setup_guide_text;
  
  public static final int meizu_setup_guide_text;
  
  public static final int oppo_setup_guide_text;
  
  public static final int realme_setup_guide_text;
  
  public static final int samsung_setup_guide_text;
  
  public static final int smartisan_setup_guide_text;
  
  public static final int vivo_setup_guide_text;
  
  public static final int xiaomi_setup_guide_text;
  
  static {
    // Runs once during class initialisation, before any of these fields can be read.
    aurora_symbol_second = 2131886132;
    click_watch_demo_video = 2131886180;
    has_been_arrived = 2131886395;
    has_been_listened = 2131886396;
    has_been_read = 2131886397;
    huawei_api_lt_26_setup_guide_text = 2131886406;
    huawei_setup_guide_text = 2131886407;
    meizu_setup_guide_text = 2131886516;
    oppo_setup_guide_text = 2131886751;
    realme_setup_guide_text = 2131886776;
    samsung_setup_guide_text = 2131886802;
    smartisan_setup_guide_text = 2131886864;
    vivo_setup_guide_text = 2131887775;
    xiaomi_setup_guide_text = 2131887789;
  }
}
