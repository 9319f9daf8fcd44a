/*
 * Holds a flat table of int resource ids as public static fields of one final class, with no
 * methods and no state beyond the fields. Every value is a hex literal of the form 0x7f07xxxx.
 * Going down the file, the values rise as the field names rise in character-code order, so
 * neighbours in the source are usually neighbours in value. Callers read a field and pass the int
 * on; nothing in the class turns an id into a measurement. The fields are not final, so they are
 * not compile-time constants: javac emits a field read for each use instead of inlining the
 * number, and none of them can be a switch case label.
 */
package com.google.android.material;

/**
 * Contains useful constants for defining various sizes within a layout.
 */
public final class R$dimen {
  /**
   * Smallest value in the table: 0x7f070051 is 2131165265 in decimal, since 0x7f070000 is
   * 2131165184 and 0x51 adds 81. To map a decimal id met at run time back to a field, subtract
   * 2131165184 and look for the remainder in hex in the low digits. The top byte 0x7f is below
   * 0x80, so this literal and every other one here is a positive int.
   */
  public static int appcompat_dialog_background_inset = 0x7f070051;

  /** Margin between the start of the time picker clock face and the edge of the clock face dialog. */
  public static int clock_face_margin_start = 0x7f070055;

  /**
   * The step from clock_face_margin_start at 0x7f070055 up to this 0x7f07005e is nine, and the
   * step into clock_face_margin_start was four. A field's value therefore cannot be derived from
   * its position in the file, so read the literal. From here through
   * design_textinput_caption_translate_y the values step by exactly one.
   */
  public static int default_navigation_active_text_size = 0x7f07005e;

  /**
   * Sits at 0x7f07005f, one above default_navigation_active_text_size: both names share the prefix
   * default_navigation_, and then 'a' sorts before 't'. Text sizes also appear as
   * design_bottom_navigation_text_size and design_bottom_navigation_active_text_size further down,
   * each with its own id, so changing which field a caller reads changes which resource it gets.
   */
  public static int default_navigation_text_size = 0x7f07005f;

  /** Default elevation for an app bar. */
  public static int design_appbar_elevation = 0x7f070060;

  /** Maximum width of an active item in the bottom navigation bar. */
  public static int design_bottom_navigation_active_item_max_width = 0x7f070061;

  /** Minimum width of an active item in the bottom navigation bar. */
  public static int design_bottom_navigation_active_item_min_width = 0x7f070062;

  /**
   * At 0x7f070063, between design_bottom_navigation_active_item_min_width (0x62) and
   * design_bottom_navigation_elevation (0x64). After the shared part active_, 'item' sorts before
   * 'text', and 'active' sorts before 'elevation'. The same name without active_,
   * design_bottom_navigation_text_size, is nine steps later at 0x7f07006c.
   */
  public static int design_bottom_navigation_active_text_size = 0x7f070063;

  /** Default elevation value for the bottom navigation bar. */
  public static int design_bottom_navigation_elevation = 0x7f070064;

  /** Default height for the bottom navigation bar. */
  public static int design_bottom_navigation_height = 0x7f070065;

  /** Default size of icons (width and height) in the bottom navigation bar. */
  public static int design_bottom_navigation_icon_size = 0x7f070066;

  /** Maximum width of an item in the bottom navigation bar. */
  public static int design_bottom_navigation_item_max_width = 0x7f070067;

  /** Minimum width of an item in the bottom navigation bar. */
  public static int design_bottom_navigation_item_min_width = 0x7f070068;

  /**
   * 0x7f070069 in hex, 2131165289 in decimal (2131165184 + 105). 'label' sorts after 'item' and
   * before 'margin', which puts this entry between the item width bounds and
   * design_bottom_navigation_margin rather than beside the two text size fields.
   */
  public static int design_bottom_navigation_label_padding = 0x7f070069;

  /** Margin between the visual items inside the bottom navigation bar. */
  public static int design_bottom_navigation_margin = 0x7f07006a;

  /** Height of top shadow of BottomNavigationBar. */
  public static int design_bottom_navigation_shadow_height = 0x7f07006b;

  /** Default text size for the bottom navigation bar items. */
  public static int design_bottom_navigation_text_size = 0x7f07006c;

  /** Default elevation value for the bottom sheet. */
  public static int design_bottom_sheet_elevation = 0x7f07006d;

  /** Default elevation value for the modal version bottom sheet. */
  public static int design_bottom_sheet_modal_elevation = 0x7f07006e;

  /** Minimum height for the peek of a bottom sheet when collapsed */
  public static int design_bottom_sheet_peek_height_min = 0x7f07006f;

  /** Width of the border of a FAB */
  public static int design_fab_border_width = 0x7f070070;

  /** Default elevation for {@link com.google.android.material.floatingactionbutton.FloatingActionButton} */
  public static int design_fab_elevation = 0x7f070071;

  /** Default size of the image inside a {@link com.google.android.material.floatingactionbutton.FloatingActionButton} */
  public static int design_fab_image_size = 0x7f070072;

  /** Default size of a mini {@link com.google.android.material.floatingactionbutton.FloatingActionButton} */
  public static int design_fab_size_mini = 0x7f070073;

  /** Default size of a {@link com.google.android.material.floatingactionbutton.FloatingActionButton} */
  public static int design_fab_size_normal = 0x7f070074;

  /** Default change in elevation between a FAB's rest state and its hovered/focused state. */
  public static int design_fab_translation_z_hovered_focused = 0x7f070075;

  /** Default change in elevation between a FAB's rest state and its pressed state. */
  public static int design_fab_translation_z_pressed = 0x7f070076;

  /** The amount of elevation to apply to the navigation menu. */
  public static int design_navigation_elevation = 0x7f070077;

  /** Padding between menu items and the navigation menu's icon. */
  public static int design_navigation_icon_padding = 0x7f070078;

  /** Default size of the navigation menu's icon. */
  public static int design_navigation_icon_size = 0x7f070079;

  /** Default horizontal padding of an item in the navigation menu. */
  public static int design_navigation_item_horizontal_padding = 0x7f07007a;

  /** Default padding between icons and labels of a navigation menu item. */
  public static int design_navigation_item_icon_padding = 0x7f07007b;

  /** Default vertical padding of an item in the navigation menu. */
  public static int design_navigation_item_vertical_padding = 0x7f07007c;

  /** Maximum width for the navigation menu. */
  public static int design_navigation_max_width = 0x7f07007d;

  /** Padding at the bottom of the NavigationView. */
  public static int design_navigation_padding_bottom = 0x7f07007e;

  /** Default padding for horizontal separators in the navigation menu. */
  public static int design_navigation_separator_vertical_padding = 0x7f07007f;

  /** Default max width for an inline Snackbar action. */
  public static int design_snackbar_action_inline_max_width = 0x7f070080;

  /**
   * Three fields share the tail snackbar_action_text_color_alpha: this one under design_ at
   * 0x7f070081, m3_snackbar_action_text_color_alpha at 0x7f0702fe and
   * mtrl_snackbar_action_text_color_alpha at 0x7f070432. They are independent ids, so switching a
   * call site between them means choosing another field name; no arithmetic maps one onto another.
   */
  public static int design_snackbar_action_text_color_alpha = 0x7f070081;

  /** Background corner radius for SnackbarContentLayout. */
  public static int design_snackbar_background_corner_radius = 0x7f070082;

  /** Default elevation for a {@link com.google.android.material.snackbar.Snackbar}. */
  public static int design_snackbar_elevation = 0x7f070083;

  /** Default extra horizontal spacing for a Snackbar. */
  public static int design_snackbar_extra_spacing_horizontal = 0x7f070084;

  /** Default max width for a {@link com.google.android.material.snackbar.Snackbar}. */
  public static int design_snackbar_max_width = 0x7f070085;

  /** Default min width for a {@link com.google.android.material.snackbar.Snackbar}. */
  public static int design_snackbar_min_width = 0x7f070086;

  /** Default padding between a vertical edge of a Snackbar and the nearby contents. */
  public static int design_snackbar_padding_horizontal = 0x7f070087;

  /** Default vertical padding of a Snackbar. */
  public static int design_snackbar_padding_vertical = 0x7f070088;

  /**
   * A name that is another name plus a suffix sorts straight after it, because the shorter string
   * is a prefix of the longer. design_snackbar_padding_vertical is 0x7f070088 and this one is
   * 0x7f070089. The same holds for design_tab_text_size and design_tab_text_size_2line at 0x8d and
   * 0x8e.
   */
  public static int design_snackbar_padding_vertical_2lines = 0x7f070089;

  /** Default font size for the text of a {@link com.google.android.material.snackbar.Snackbar}. */
  public static int design_snackbar_text_size = 0x7f07008a;

  /** Max width of a tab in a {@link com.google.android.material.tabs.TabLayout}. */
  public static int design_tab_max_width = 0x7f07008b;

  /** Min width of a tab in a scrollable {@link com.google.android.material.tabs.TabLayout}. */
  public static int design_tab_scrollable_min_width = 0x7f07008c;

  /** Default text size for tabs in {@link com.google.android.material.tabs.TabLayout}. */
  public static int design_tab_text_size = 0x7f07008d;

  /** Text size for text that extends two lines. */
  public static int design_tab_text_size_2line = 0x7f07008e;

  /** Default translation for a helper text when it appears. */
  public static int design_textinput_caption_translate_y = 0x7f07008f;

  /**
   * The m3_ entries start here, and the value jumps from 0x7f07008f
   * (design_textinput_caption_translate_y) to 0x7f0700a0, a step of 0x11, or 17. In decimal this
   * is 2131165344. The fields that follow rise by one each again.
   */
  public static int m3_alert_dialog_action_bottom_padding = 0x7f0700a0;

  /** Top padding around the buttons for M3 alert dialog. */
  public static int m3_alert_dialog_action_top_padding = 0x7f0700a1;

  /**
   * An id carries no size, so comparing two of these ints says nothing about which dimension is
   * bigger. m3_chip_corner_size (0x7f0700fb) and m3_fab_corner_size (0x7f0702a7) are both higher
   * than this 0x7f0700a2 only because their names sort later.
   */
  public static int m3_alert_dialog_corner_size = 0x7f0700a2;

  /**
   * Elevation ids exist per component under each prefix. This one, at 0x7f0700a3, has no numeric
   * link to m3_sys_elevation_level0 through level5 (0x7f070300 to 0x7f070305), so using a system
   * level instead means naming that field, not adjusting this number.
   */
  public static int m3_alert_dialog_elevation = 0x7f0700a3;

  public static int m3_alert_dialog_icon_margin = 0x7f0700a4;

  /**
   * m3_alert_dialog_icon_margin and this field differ only in the last word and sit one apart, at
   * 0x7f0700a4 and 0x7f0700a5, since 'margin' sorts before 'size'.
   */
  public static int m3_alert_dialog_icon_size = 0x7f0700a5;

  public static int m3_alert_dialog_title_bottom_margin = 0x7f0700a6;

  public static int m3_appbar_expanded_title_margin_bottom = 0x7f0700a7;

  public static int m3_appbar_expanded_title_margin_horizontal = 0x7f0700a8;

  /** The minimum height for a Scrim to be displayed. */
  public static int m3_appbar_scrim_height_trigger = 0x7f0700a9;

  /**
   * The unsuffixed m3_appbar_scrim_height_trigger is 0x7f0700a9, and its _large and _medium forms
   * follow at 0xaa and 0xab. The suffixes sort by letter, so large comes before medium; the ids
   * imply no order of size.
   */
  public static int m3_appbar_scrim_height_trigger_large = 0x7f0700aa;

  public static int m3_appbar_scrim_height_trigger_medium = 0x7f0700ab;

  /** Default height for a Material App Bar */
  public static int m3_appbar_size_compact = 0x7f0700ac;

  /**
   * App bar sizes run from 0x7f0700ac to 0x7f0700b0 as compact, large, large_with_subtitle, medium
   * and medium_with_subtitle. Each _with_subtitle id is one above its base name, for the prefix
   * reason, so large is 0xad and large_with_subtitle is 0xae.
   */
  public static int m3_appbar_size_large = 0x7f0700ad;

  public static int m3_appbar_size_large_with_subtitle = 0x7f0700ae;

  public static int m3_appbar_size_medium = 0x7f0700af;

  public static int m3_appbar_size_medium_with_subtitle = 0x7f0700b0;

  /** The maximum scale distance in the x direction of the bottom container. */
  public static int m3_back_progress_bottom_container_max_scale_x_distance = 0x7f0700b1;

  /** The maximum scale distance in the y direction of the bottom container. */
  public static int m3_back_progress_bottom_container_max_scale_y_distance = 0x7f0700b2;

  /** The maximum translation of the main container in y direction. */
  public static int m3_back_progress_main_container_max_translation_y = 0x7f0700b3;

  /** The minimum gap between the main container and the edge. */
  public static int m3_back_progress_main_container_min_edge_gap = 0x7f0700b4;

  /** The maximum scale distance in the x direction of the side container when growing. */
  public static int m3_back_progress_side_container_max_scale_x_distance_grow = 0x7f0700b5;

  /** The maximum scale distance in the x direction of the side container when shrinking. */
  public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 0x7f0700b6;

  /** The maximum scale distance in the y direction of the side container. */
  public static int m3_back_progress_side_container_max_scale_y_distance = 0x7f0700b7;

  /**
   * The m3_badge_ group holds four plain names at 0x7f0700b8 to 0x7f0700bb and the same four with
   * with_text_ inserted at 0x7f0700bc to 0x7f0700bf, so each twin is exactly four higher. This
   * horizontal_offset at 0xb8 pairs with m3_badge_with_text_horizontal_offset at 0xbc. Only
   * with_text_vertical_padding, at 0xc0, has no plain twin.
   */
  public static int m3_badge_horizontal_offset = 0x7f0700b8;

  public static int m3_badge_offset = 0x7f0700b9;

  public static int m3_badge_size = 0x7f0700ba;

  public static int m3_badge_vertical_offset = 0x7f0700bb;

  public static int m3_badge_with_text_horizontal_offset = 0x7f0700bc;

  public static int m3_badge_with_text_offset = 0x7f0700bd;

  public static int m3_badge_with_text_size = 0x7f0700be;

  public static int m3_badge_with_text_vertical_offset = 0x7f0700bf;

  public static int m3_badge_with_text_vertical_padding = 0x7f0700c0;

  /**
   * Three m3_bottom_nav_item_active_indicator_ fields, height, margin_horizontal and width, take
   * 0x7f0700c1 to 0x7f0700c3. m3_bottom_nav_item_expanded_active_indicator_height follows at 0xc4,
   * because 'active' sorts before 'expanded', rather than sitting beside the plain height.
   */
  public static int m3_bottom_nav_item_active_indicator_height = 0x7f0700c1;

  public static int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f0700c2;

  public static int m3_bottom_nav_item_active_indicator_width = 0x7f0700c3;

  public static int m3_bottom_nav_item_expanded_active_indicator_height = 0x7f0700c4;

  /**
   * Padding bottom (0x7f0700c5) comes before padding top (0x7f0700c6) because 'b' sorts before
   * 't'. The ids follow spelling, not the order of edges in a layout.
   */
  public static int m3_bottom_nav_item_padding_bottom = 0x7f0700c5;

  public static int m3_bottom_nav_item_padding_top = 0x7f0700c6;

  /**
   * 0x7f0700c7, or 2131165383 (2131165184 + 199). 'min' sorts after 'item', which places this
   * after every m3_bottom_nav_item_ field rather than at the start of the group.
   */
  public static int m3_bottom_nav_min_height = 0x7f0700c7;

  public static int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f0700c8;

  /** Default elevation of the standard bottom sheet */
  public static int m3_bottom_sheet_elevation = 0x7f0700c9;

  /** Default elevation of a modal bottom sheet. */
  public static int m3_bottom_sheet_modal_elevation = 0x7f0700ca;

  /**
   * The cradle margin, rounded corner radius and vertical offset appear twice: under m3_ at
   * 0x7f0700cb to 0x7f0700cd and under mtrl_ at 0x7f070395 to 0x7f070397. Both sets keep the same
   * internal order, so each m3_ id and its mtrl_ namesake differ by 0x2ca; for example, 0xcc +
   * 0x2ca = 0x396.
   */
  public static int m3_bottomappbar_fab_cradle_margin = 0x7f0700cb;

  public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0700cc;

  public static int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f0700cd;

  /** The end margin of the FAB when it is aligned to the end. */
  public static int m3_bottomappbar_fab_end_margin = 0x7f0700ce;

  /**
   * m3_bottomappbar_height (0x7f0700cf) and mtrl_bottomappbar_height (0x7f070398) differ by 0x2c9,
   * not by the 0x2ca seen for the cradle fields. On the m3_ side m3_bottomappbar_fab_end_margin
   * sits between the cradle fields and height, while on the mtrl_ side nothing does, so the gap
   * between parallel groups shifts by one.
   */
  public static int m3_bottomappbar_height = 0x7f0700cf;

  public static int m3_bottomappbar_horizontal_padding = 0x7f0700d0;

  /**
   * The dialog_btn_ pair here is min_width at 0x7f0700d1 and spacing at 0x7f0700d2. Only min_width
   * has an mtrl_ namesake, mtrl_btn_dialog_btn_min_width at 0x7f07039a, which is 0x2c9 higher.
   */
  public static int m3_btn_dialog_btn_min_width = 0x7f0700d1;

  public static int m3_btn_dialog_btn_spacing = 0x7f0700d2;

  /** Disabled state elevation for buttons. */
  public static int m3_btn_disabled_elevation = 0x7f0700d3;

  /** Disabled state translation z for buttons. */
  public static int m3_btn_disabled_translation_z = 0x7f0700d4;

  /** Hovered state translation z for elevated buttons. */
  public static int m3_btn_elevated_translation_z_hovered = 0x7f0700d5;

  /** Resting elevation for buttons. */
  public static int m3_btn_elevation = 0x7f0700d6;

  /**
   * This id, 0x7f0700d7, and m3_overflow_item_icon_horizontal_padding, 0x7f0702e0, end with the
   * same words but are distinct entries. Code meaning one of them must name it, because nothing
   * here links the two values.
   */
  public static int m3_btn_group_overflow_item_icon_horizontal_padding = 0x7f0700d7;

  public static int m3_btn_icon_btn_padding_left = 0x7f0700d8;

  public static int m3_btn_icon_btn_padding_right = 0x7f0700d9;

  /**
   * The m3_btn_icon_only_ entries run from 0x7f0700da to 0x7f0700dd as default_padding,
   * default_size, icon_padding and min_width. The default_ pair comes first because 'd' precedes
   * 'i' and 'm'.
   */
  public static int m3_btn_icon_only_default_padding = 0x7f0700da;

  public static int m3_btn_icon_only_default_size = 0x7f0700db;

  public static int m3_btn_icon_only_icon_padding = 0x7f0700dc;

  public static int m3_btn_icon_only_min_width = 0x7f0700dd;

  /** Button outer container MaterialShapeDrawable inset. */
  public static int m3_btn_inset = 0x7f0700de;

  public static int m3_btn_max_width = 0x7f0700df;

  /**
   * padding_bottom, left, right and top follow at 0xe0 to 0xe3 in that alphabetical order. Adding
   * 0, 1, 2 and 3 to a base to get top, right, bottom and left would therefore pick the wrong
   * fields; name each side.
   */
  public static int m3_btn_padding_bottom = 0x7f0700e0;

  public static int m3_btn_padding_left = 0x7f0700e1;

  public static int m3_btn_padding_right = 0x7f0700e2;

  public static int m3_btn_padding_top = 0x7f0700e3;

  /** Size of outlined button border width. */
  public static int m3_btn_stroke_size = 0x7f0700e4;

  /**
   * Among the text_btn_ entries, 'icon' sorts before 'padding', so both icon paddings (0xe5 left,
   * 0xe6 right) come before the two plain paddings (0xe7, 0xe8).
   */
  public static int m3_btn_text_btn_icon_padding_left = 0x7f0700e5;

  public static int m3_btn_text_btn_icon_padding_right = 0x7f0700e6;

  public static int m3_btn_text_btn_padding_left = 0x7f0700e7;

  public static int m3_btn_text_btn_padding_right = 0x7f0700e8;

  /** Base translation z for buttons. */
  public static int m3_btn_translation_z_base = 0x7f0700e9;

  /** Hovered state translation z for buttons. */
  public static int m3_btn_translation_z_hovered = 0x7f0700ea;

  /** Disabled state elevation for cards. */
  public static int m3_card_disabled_z = 0x7f0700eb;

  /**
   * The card group reads disabled_z 0xeb, dragged_z 0xec, four elevated_ fields 0xed to 0xf0,
   * elevation 0xf1 and hovered_z 0xf2. 'elevated' sorts before 'elevation' because after the
   * shared 'elevat' the letter 'e' precedes 'i', so the whole elevated_ block sits ahead of the
   * plain elevation.
   */
  public static int m3_card_dragged_z = 0x7f0700ec;

  public static int m3_card_elevated_disabled_z = 0x7f0700ed;

  public static int m3_card_elevated_dragged_z = 0x7f0700ee;

  public static int m3_card_elevated_elevation = 0x7f0700ef;

  public static int m3_card_elevated_hovered_z = 0x7f0700f0;

  public static int m3_card_elevation = 0x7f0700f1;

  /** Hovered state elevation for cards. */
  public static int m3_card_hovered_z = 0x7f0700f2;

  /**
   * 0x7f0700f3 is the last m3_card_ entry, and m3_carousel_ follows at 0xf4: 'card' and 'carousel'
   * share 'car', and then 'd' sorts before 'o'.
   */
  public static int m3_card_stroke_width = 0x7f0700f3;

  /** Default width of debug line drawn on the keyline of the carousel. */
  public static int m3_carousel_debug_keyline_width = 0x7f0700f4;

  public static int m3_carousel_extra_small_item_size = 0x7f0700f5;

  public static int m3_carousel_gone_size = 0x7f0700f6;

  /** Default corner size of small carousel items. */
  public static int m3_carousel_small_item_default_corner_size = 0x7f0700f7;

  /** The maximum size of a small item in the carousel. */
  public static int m3_carousel_small_item_size_max = 0x7f0700f8;

  /** The minimum item width for small items. */
  public static int m3_carousel_small_item_size_min = 0x7f0700f9;

  /** Hovered state translation z for checked chips. */
  public static int m3_chip_checked_hovered_translation_z = 0x7f0700fa;

  public static int m3_chip_corner_size = 0x7f0700fb;

  /** Disabled state translation z for chips. */
  public static int m3_chip_disabled_translation_z = 0x7f0700fc;

  /** Dragged state translation z for chips. */
  public static int m3_chip_dragged_translation_z = 0x7f0700fd;

  /**
   * m3_chip_ mixes translation_z names with other fields, all ordered by spelling: checked_ 0xfa,
   * corner_ 0xfb, disabled_ 0xfc, dragged_ 0xfd, elevated_ 0xfe, hovered_ 0xff and icon_ 0x100.
   */
  public static int m3_chip_elevated_elevation = 0x7f0700fe;

  /** Hovered state translation z for chips. */
  public static int m3_chip_hovered_translation_z = 0x7f0700ff;

  /**
   * 0x7f070100 is 2131165440. The low byte rolls over from ff to 00 while the next hex digit
   * becomes 1; the numbering simply carries on, and the next field is 0x7f070101.
   */
  public static int m3_chip_icon_size = 0x7f070100;

  /** Dimension tokens */
  public static int m3_comp_app_bar_container_elevation = 0x7f070101;

  /**
   * The m3_comp_ token block starts at 0x7f070101 with m3_comp_app_bar_container_elevation. 'comp'
   * sorts after 'chip' and before 'control', which is why the block sits between those groups.
   */
  public static int m3_comp_app_bar_large_container_height = 0x7f070102;

  /**
   * The large and medium app bar heights each have a flexible_ twin one id above: large 0x102 and
   * large_flexible 0x103, medium 0x104 and medium_flexible 0x105. The twin is inserted as a middle
   * word, yet it still sorts straight after its base because 'container' follows 'flexible'.
   */
  public static int m3_comp_app_bar_large_flexible_container_height = 0x7f070103;

  public static int m3_comp_app_bar_medium_container_height = 0x7f070104;

  public static int m3_comp_app_bar_medium_flexible_container_height = 0x7f070105;

  public static int m3_comp_app_bar_on_scroll_container_elevation = 0x7f070106;

  public static int m3_comp_app_bar_search_leading_space = 0x7f070107;

  public static int m3_comp_app_bar_search_trailing_space = 0x7f070108;

  public static int m3_comp_app_bar_small_container_height = 0x7f070109;

  public static int m3_comp_app_bar_small_search_container_height = 0x7f07010a;

  /**
   * Assist chip container height (0x10b) sorts before the elevated and flat elevations. The same
   * five-field shape recurs for filter chips at 0x16e to 0x172 and for suggestion chips at 0x26d
   * to 0x271, so counterpart fields line up at equal offsets from each group's first id.
   */
  public static int m3_comp_assist_chip_container_height = 0x7f07010b;

  /** CHIP TOKENS Assist Chip */
  public static int m3_comp_assist_chip_elevated_container_elevation = 0x7f07010c;

  public static int m3_comp_assist_chip_flat_container_elevation = 0x7f07010d;

  public static int m3_comp_assist_chip_flat_outline_width = 0x7f07010e;

  public static int m3_comp_assist_chip_with_icon_icon_size = 0x7f07010f;

  /** BADGE TOKENS */
  public static int m3_comp_badge_large_size = 0x7f070110;

  /**
   * m3_comp_badge_large_size is 0x110 and this plain size is 0x111: 'large_size' sorts before
   * 'size', so the larger-sounding name gets the lower id.
   */
  public static int m3_comp_badge_size = 0x7f070111;

  public static int m3_comp_bottom_app_bar_container_elevation = 0x7f070112;

  public static int m3_comp_bottom_app_bar_container_height = 0x7f070113;

  /** BUTTON TOKENS Elevated button */
  public static int m3_comp_button_elevated_container_elevation = 0x7f070114;

  public static int m3_comp_button_elevated_disabled_container_elevation = 0x7f070115;

  public static int m3_comp_button_filled_container_elevation = 0x7f070116;

  public static int m3_comp_button_filled_disabled_container_elevation = 0x7f070117;

  /**
   * 'connected' sorts before 'standard', so the connected small spacing is 0x7f070118 and the
   * standard one is 0x7f070119. Both names end in small_between_space and differ only in that one
   * word.
   */
  public static int m3_comp_button_group_connected_small_between_space = 0x7f070118;

  public static int m3_comp_button_group_standard_small_between_space = 0x7f070119;

  /**
   * Each button size has the same five fields, icon_label_space, icon_size, leading_space,
   * outlined_outline_width and trailing_space, in the same order: large 0x11a–0x11e, medium
   * 0x11f–0x123, small 0x127–0x12b, xlarge 0x130–0x134 and xsmall 0x135–0x139. The sizes are not
   * back to back, because the outlined_ and text_ opacities and tonal_ sort into the gaps.
   */
  public static int m3_comp_button_large_icon_label_space = 0x7f07011a;

  public static int m3_comp_button_large_icon_size = 0x7f07011b;

  public static int m3_comp_button_large_leading_space = 0x7f07011c;

  public static int m3_comp_button_large_outlined_outline_width = 0x7f07011d;

  public static int m3_comp_button_large_trailing_space = 0x7f07011e;

  public static int m3_comp_button_medium_icon_label_space = 0x7f07011f;

  public static int m3_comp_button_medium_icon_size = 0x7f070120;

  public static int m3_comp_button_medium_leading_space = 0x7f070121;

  public static int m3_comp_button_medium_outlined_outline_width = 0x7f070122;

  public static int m3_comp_button_medium_trailing_space = 0x7f070123;

  /**
   * The outlined_ state-layer trio (focused, hovered and pressed at 0x124–0x126) and the text_
   * trio (0x12c–0x12e) use the same suffixes in the same order. Matching entries are eight apart,
   * for example outlined hovered 0x125 and text hovered 0x12d.
   */
  public static int m3_comp_button_outlined_focused_state_layer_opacity = 0x7f070124;

  public static int m3_comp_button_outlined_hovered_state_layer_opacity = 0x7f070125;

  public static int m3_comp_button_outlined_pressed_state_layer_opacity = 0x7f070126;

  public static int m3_comp_button_small_icon_label_space = 0x7f070127;

  public static int m3_comp_button_small_icon_size = 0x7f070128;

  public static int m3_comp_button_small_leading_space = 0x7f070129;

  public static int m3_comp_button_small_outlined_outline_width = 0x7f07012a;

  public static int m3_comp_button_small_trailing_space = 0x7f07012b;

  public static int m3_comp_button_text_focused_state_layer_opacity = 0x7f07012c;

  public static int m3_comp_button_text_hovered_state_layer_opacity = 0x7f07012d;

  public static int m3_comp_button_text_pressed_state_layer_opacity = 0x7f07012e;

  /**
   * The single tonal_ field at 0x12f sits between the text_ opacities and the xlarge_ block,
   * because 'tonal' sorts after 'text' and before 'xlarge'.
   */
  public static int m3_comp_button_tonal_container_elevation = 0x7f07012f;

  public static int m3_comp_button_xlarge_icon_label_space = 0x7f070130;

  public static int m3_comp_button_xlarge_icon_size = 0x7f070131;

  public static int m3_comp_button_xlarge_leading_space = 0x7f070132;

  public static int m3_comp_button_xlarge_outlined_outline_width = 0x7f070133;

  public static int m3_comp_button_xlarge_trailing_space = 0x7f070134;

  public static int m3_comp_button_xsmall_icon_label_space = 0x7f070135;

  public static int m3_comp_button_xsmall_icon_size = 0x7f070136;

  public static int m3_comp_button_xsmall_leading_space = 0x7f070137;

  public static int m3_comp_button_xsmall_outlined_outline_width = 0x7f070138;

  public static int m3_comp_button_xsmall_trailing_space = 0x7f070139;

  /** CHECKBOX TOKENS */
  public static int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f07013a;

  /**
   * The date picker outline width at 0x13b comes before the header heights at 0x13c and 0x13d.
   * After m3_comp_date_picker_modal_, 'date' sorts before 'header' and 'range'.
   */
  public static int m3_comp_date_picker_modal_date_today_container_outline_width = 0x7f07013b;

  /** DATE PICKER TOKENS */
  public static int m3_comp_date_picker_modal_header_container_height = 0x7f07013c;

  /**
   * The declaration wraps onto two lines only for width. Java treats the line break as whitespace,
   * so this is an ordinary field holding 0x7f07013d.
   */
  public static int m3_comp_date_picker_modal_range_selection_header_container_height =
      0x7f07013d;

  /**
   * Three divider thickness ids exist: this one at 0x13e, m3_divider_heavy_thickness at 0x299 and
   * material_divider_thickness at 0x371. They are unrelated entries, and a caller gets exactly the
   * one it names.
   */
  public static int m3_comp_divider_thickness = 0x7f07013e;

  /** Elevated card */
  public static int m3_comp_elevated_card_container_elevation = 0x7f07013f;

  public static int m3_comp_elevated_card_icon_size = 0x7f070140;

  /**
   * The large extended_fab fields run 0x141–0x145, and medium follows at 0x146–0x14a with the same
   * five names in the same order. Each medium id is therefore the large one plus five, so
   * large_icon_size 0x143 pairs with medium_icon_size 0x148.
   */
  public static int m3_comp_extended_fab_large_container_height = 0x7f070141;

  public static int m3_comp_extended_fab_large_icon_label_space = 0x7f070142;

  public static int m3_comp_extended_fab_large_icon_size = 0x7f070143;

  public static int m3_comp_extended_fab_large_leading_space = 0x7f070144;

  public static int m3_comp_extended_fab_large_trailing_space = 0x7f070145;

  /** EXTENDED FAB TOKENS - medium */
  public static int m3_comp_extended_fab_medium_container_height = 0x7f070146;

  public static int m3_comp_extended_fab_medium_icon_label_space = 0x7f070147;

  public static int m3_comp_extended_fab_medium_icon_size = 0x7f070148;

  public static int m3_comp_extended_fab_medium_leading_space = 0x7f070149;

  public static int m3_comp_extended_fab_medium_trailing_space = 0x7f07014a;

  /** Container */
  public static int m3_comp_extended_fab_primary_container_container_elevation = 0x7f07014b;

  /** Container */
  public static int m3_comp_extended_fab_primary_container_focused_container_elevation =
      0x7f07014c;

  /**
   * Focused, hovered and pressed each have a container_elevation id and a state_layer_opacity id,
   * and the two kinds alternate: 0x14c and 0x14d, 0x14e and 0x14f, 0x150 and 0x151. Elevation
   * comes first in each pair because 'container' sorts before 'state'.
   */
  public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity =
      0x7f07014d;

  /** Container */
  public static int m3_comp_extended_fab_primary_container_hovered_container_elevation =
      0x7f07014e;

  public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity =
      0x7f07014f;

  /** Container */
  public static int m3_comp_extended_fab_primary_container_pressed_container_elevation =
      0x7f070150;

  public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity =
      0x7f070151;

  /**
   * The small extended_fab fields (0x152–0x156) come after the primary_container_ block, not right
   * after medium, because 'primary' sorts between 'medium' and 'small'.
   */
  public static int m3_comp_extended_fab_small_container_height = 0x7f070152;

  public static int m3_comp_extended_fab_small_icon_label_space = 0x7f070153;

  public static int m3_comp_extended_fab_small_icon_size = 0x7f070154;

  public static int m3_comp_extended_fab_small_leading_space = 0x7f070155;

  public static int m3_comp_extended_fab_small_trailing_space = 0x7f070156;

  /** FAB TOKENS */
  public static int m3_comp_fab_container_height = 0x7f070157;

  /**
   * The fab sizes start with the unsuffixed pair (container height 0x157, icon size 0x158), then
   * large (0x159, 0x15a) and medium (0x15b, 0x15c). The small pair (0x164, 0x165) comes only after
   * primary_container_, since 'p' precedes 's'.
   */
  public static int m3_comp_fab_icon_size = 0x7f070158;

  /** FAB TOKENS - large */
  public static int m3_comp_fab_large_container_height = 0x7f070159;

  public static int m3_comp_fab_large_icon_size = 0x7f07015a;

  /** FAB TOKENS - medium */
  public static int m3_comp_fab_medium_container_height = 0x7f07015b;

  public static int m3_comp_fab_medium_icon_size = 0x7f07015c;

  public static int m3_comp_fab_primary_container_container_elevation = 0x7f07015d;

  /**
   * The fab primary_container_ fields repeat the extended_fab ones name for name, so adding 0x12
   * to an extended_fab primary_container id gives the matching fab id: 0x14b becomes 0x15d, and
   * 0x151 becomes 0x163.
   */
  public static int m3_comp_fab_primary_container_focused_container_elevation = 0x7f07015e;

  public static int m3_comp_fab_primary_container_focused_state_layer_opacity = 0x7f07015f;

  public static int m3_comp_fab_primary_container_hovered_container_elevation = 0x7f070160;

  public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = 0x7f070161;

  public static int m3_comp_fab_primary_container_pressed_container_elevation = 0x7f070162;

  public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = 0x7f070163;

  /** FAB TOKENS - small */
  public static int m3_comp_fab_small_container_height = 0x7f070164;

  public static int m3_comp_fab_small_icon_size = 0x7f070165;

  /**
   * The filled_ and outlined_ autocomplete menu elevations are far apart, at 0x166 and 0x1e3 (0x7d
   * between them), because each sorts with its own first word rather than beside the other.
   */
  public static int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f070166;

  /** Filled card */
  public static int m3_comp_filled_card_container_elevation = 0x7f070167;

  /**
   * The filled card opacities use the spellings focus and hover, not focused and hovered as in the
   * button and fab fields. A search for one spelling misses the other, so match the exact name.
   * icon_size at 0x16b lands between hover and pressed because 'i' falls between 'h' and 'p'.
   */
  public static int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f070168;

  public static int m3_comp_filled_card_focus_state_layer_opacity = 0x7f070169;

  public static int m3_comp_filled_card_hover_state_layer_opacity = 0x7f07016a;

  public static int m3_comp_filled_card_icon_size = 0x7f07016b;

  public static int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f07016c;

  public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f07016d;

  /** CHIP TOKENS Filter Chip */
  public static int m3_comp_filter_chip_container_height = 0x7f07016e;

  public static int m3_comp_filter_chip_elevated_container_elevation = 0x7f07016f;

  public static int m3_comp_filter_chip_flat_container_elevation = 0x7f070170;

  public static int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f070171;

  public static int m3_comp_filter_chip_with_icon_icon_size = 0x7f070172;

  /** ICON BUTTON TOKENS - large */
  public static int m3_comp_icon_button_large_default_leading_space = 0x7f070173;

  public static int m3_comp_icon_button_large_default_trailing_space = 0x7f070174;

  /**
   * Icon buttons come in five sizes of eight fields each: large 0x173–0x17a, medium 0x17b–0x182,
   * small 0x183–0x18a, xlarge 0x18b–0x192 and xsmall 0x193–0x19a. The same field in the next size
   * is eight higher, so this large icon_size 0x175 pairs with medium 0x17d, small 0x185, xlarge
   * 0x18d and xsmall 0x195.
   */
  public static int m3_comp_icon_button_large_icon_size = 0x7f070175;

  /**
   * Within one size the order is the default_ pair, icon_size, the narrow_ pair,
   * outlined_outline_width and the wide_ pair, following the letters d, i, n, o and w.
   */
  public static int m3_comp_icon_button_large_narrow_leading_space = 0x7f070176;

  public static int m3_comp_icon_button_large_narrow_trailing_space = 0x7f070177;

  public static int m3_comp_icon_button_large_outlined_outline_width = 0x7f070178;

  public static int m3_comp_icon_button_large_wide_leading_space = 0x7f070179;

  public static int m3_comp_icon_button_large_wide_trailing_space = 0x7f07017a;

  /** ICON BUTTON TOKENS - medium */
  public static int m3_comp_icon_button_medium_default_leading_space = 0x7f07017b;

  public static int m3_comp_icon_button_medium_default_trailing_space = 0x7f07017c;

  /**
   * 0x7f07017d is 2131165565 in decimal (2131165184 + 381), which is the medium icon size.
   */
  public static int m3_comp_icon_button_medium_icon_size = 0x7f07017d;

  public static int m3_comp_icon_button_medium_narrow_leading_space = 0x7f07017e;

  public static int m3_comp_icon_button_medium_narrow_trailing_space = 0x7f07017f;

  public static int m3_comp_icon_button_medium_outlined_outline_width = 0x7f070180;

  public static int m3_comp_icon_button_medium_wide_leading_space = 0x7f070181;

  public static int m3_comp_icon_button_medium_wide_trailing_space = 0x7f070182;

  /** ICON BUTTON TOKENS - small */
  public static int m3_comp_icon_button_small_default_leading_space = 0x7f070183;

  public static int m3_comp_icon_button_small_default_trailing_space = 0x7f070184;

  public static int m3_comp_icon_button_small_icon_size = 0x7f070185;

  public static int m3_comp_icon_button_small_narrow_leading_space = 0x7f070186;

  public static int m3_comp_icon_button_small_narrow_trailing_space = 0x7f070187;

  public static int m3_comp_icon_button_small_outlined_outline_width = 0x7f070188;

  public static int m3_comp_icon_button_small_wide_leading_space = 0x7f070189;

  public static int m3_comp_icon_button_small_wide_trailing_space = 0x7f07018a;

  /** ICON BUTTON TOKENS - xlarge */
  public static int m3_comp_icon_button_xlarge_default_leading_space = 0x7f07018b;

  public static int m3_comp_icon_button_xlarge_default_trailing_space = 0x7f07018c;

  public static int m3_comp_icon_button_xlarge_icon_size = 0x7f07018d;

  public static int m3_comp_icon_button_xlarge_narrow_leading_space = 0x7f07018e;

  public static int m3_comp_icon_button_xlarge_narrow_trailing_space = 0x7f07018f;

  public static int m3_comp_icon_button_xlarge_outlined_outline_width = 0x7f070190;

  public static int m3_comp_icon_button_xlarge_wide_leading_space = 0x7f070191;

  public static int m3_comp_icon_button_xlarge_wide_trailing_space = 0x7f070192;

  /** ICON BUTTON TOKENS - extra small */
  public static int m3_comp_icon_button_xsmall_default_leading_space = 0x7f070193;

  public static int m3_comp_icon_button_xsmall_default_trailing_space = 0x7f070194;

  /**
   * xsmall follows xlarge because 'l' sorts before 's', so the smallest size's fields carry the
   * highest ids in the icon button block.
   */
  public static int m3_comp_icon_button_xsmall_icon_size = 0x7f070195;

  public static int m3_comp_icon_button_xsmall_narrow_leading_space = 0x7f070196;

  public static int m3_comp_icon_button_xsmall_narrow_trailing_space = 0x7f070197;

  public static int m3_comp_icon_button_xsmall_outlined_outline_width = 0x7f070198;

  public static int m3_comp_icon_button_xsmall_wide_leading_space = 0x7f070199;

  public static int m3_comp_icon_button_xsmall_wide_trailing_space = 0x7f07019a;

  /** CHIP TOKENS Input Chip */
  public static int m3_comp_input_chip_container_elevation = 0x7f07019b;

  public static int m3_comp_input_chip_container_height = 0x7f07019c;

  /**
   * Two unselected outline widths exist for chips: this input chip one at 0x19d and the filter
   * chip flat one at 0x171. Their names differ in the middle words, so neither is a drop-in
   * spelling of the other.
   */
  public static int m3_comp_input_chip_unselected_outline_width = 0x7f07019d;

  public static int m3_comp_input_chip_with_avatar_avatar_size = 0x7f07019e;

  public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f07019f;

  /**
   * The list spacing ids are scattered through the group by spelling: bottom_space 0x1a0 comes
   * before container_elevation 0x1a1, leading_space 0x1aa sits among the opacities, and top_space
   * 0x1b7 and trailing_space 0x1b8 close the group.
   */
  public static int m3_comp_list_list_item_bottom_space = 0x7f0701a0;

  /** List Item tokens */
  public static int m3_comp_list_list_item_container_elevation = 0x7f0701a1;

  /**
   * Plain disabled_ opacities cover six parts at 0x1a2–0x1a7. selected_disabled_ covers those six
   * plus container (0x1ac) and trailing_supporting_text (0x1b3), so the selected set is not a
   * simple shifted copy of the plain set.
   */
  public static int m3_comp_list_list_item_disabled_label_text_opacity = 0x7f0701a2;

  public static int m3_comp_list_list_item_disabled_leading_icon_opacity = 0x7f0701a3;

  public static int m3_comp_list_list_item_disabled_overline_opacity = 0x7f0701a4;

  public static int m3_comp_list_list_item_disabled_state_layer_opacity = 0x7f0701a5;

  public static int m3_comp_list_list_item_disabled_supporting_text_opacity = 0x7f0701a6;

  public static int m3_comp_list_list_item_disabled_trailing_icon_opacity = 0x7f0701a7;

  public static int m3_comp_list_list_item_focus_state_layer_opacity = 0x7f0701a8;

  public static int m3_comp_list_list_item_hover_state_layer_opacity = 0x7f0701a9;

  public static int m3_comp_list_list_item_leading_space = 0x7f0701aa;

  public static int m3_comp_list_list_item_pressed_state_layer_opacity = 0x7f0701ab;

  public static int m3_comp_list_list_item_selected_disabled_container_opacity = 0x7f0701ac;

  public static int m3_comp_list_list_item_selected_disabled_label_text_opacity = 0x7f0701ad;

  public static int m3_comp_list_list_item_selected_disabled_leading_icon_opacity = 0x7f0701ae;

  public static int m3_comp_list_list_item_selected_disabled_overline_opacity = 0x7f0701af;

  public static int m3_comp_list_list_item_selected_disabled_state_layer_opacity = 0x7f0701b0;

  public static int m3_comp_list_list_item_selected_disabled_supporting_text_opacity =
      0x7f0701b1;

  public static int m3_comp_list_list_item_selected_disabled_trailing_icon_opacity =
      0x7f0701b2;

  /**
   * The type and the name are split across two lines, which Java allows; the name here is the
   * longest in the list group, and its value is 0x7f0701b3.
   */
  public static int
      m3_comp_list_list_item_selected_disabled_trailing_supporting_text_opacity = 0x7f0701b3;

  public static int m3_comp_list_list_item_selected_focus_state_layer_opacity = 0x7f0701b4;

  public static int m3_comp_list_list_item_selected_hover_state_layer_opacity = 0x7f0701b5;

  public static int m3_comp_list_list_item_selected_pressed_state_layer_opacity = 0x7f0701b6;

  public static int m3_comp_list_list_item_top_space = 0x7f0701b7;

  public static int m3_comp_list_list_item_trailing_space = 0x7f0701b8;

  /** LOADING INDICATOR TOKENS */
  public static int m3_comp_loading_indicator_container_height = 0x7f0701b9;

  /**
   * Loading indicator sizing appears twice: container height and width at 0x1b9 and 0x1ba here,
   * and m3_loading_indicator_container_size and shape_size at 0x2b5 and 0x2b6. The m3_comp_ pair
   * splits the two axes, while the later pair uses one size field each.
   */
  public static int m3_comp_loading_indicator_container_width = 0x7f0701ba;

  public static int m3_comp_menu_container_elevation = 0x7f0701bb;

  /** NAVIGATION BAR */
  public static int m3_comp_nav_bar_container_elevation = 0x7f0701bc;

  /**
   * The nav bar group runs 0x1bc–0x1c3: container elevation and height, then item fields where
   * horizontal_ (0x1bf) precedes icon_size (0x1c0) and the vertical_ trio (0x1c1–0x1c3).
   */
  public static int m3_comp_nav_bar_container_height = 0x7f0701bd;

  public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = 0x7f0701be;

  public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = 0x7f0701bf;

  public static int m3_comp_nav_bar_item_icon_size = 0x7f0701c0;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_height = 0x7f0701c1;

  public static int m3_comp_nav_bar_item_vertical_active_indicator_width = 0x7f0701c2;

  public static int m3_comp_nav_bar_item_vertical_container_between_space = 0x7f0701c3;

  /**
   * The collapsed rail's container elevation (0x1c4) precedes its width (0x1c5), since 'elevation'
   * sorts before 'width', and the narrow width at 0x1c7 sits apart from the plain width.
   */
  public static int m3_comp_nav_rail_collapsed_container_elevation = 0x7f0701c4;

  /** NAVIGATION RAIL */
  public static int m3_comp_nav_rail_collapsed_container_width = 0x7f0701c5;

  public static int m3_comp_nav_rail_collapsed_item_vertical_space = 0x7f0701c6;

  public static int m3_comp_nav_rail_collapsed_narrow_container_width = 0x7f0701c7;

  public static int m3_comp_nav_rail_collapsed_top_space = 0x7f0701c8;

  /**
   * 'maximum' sorts before 'minimum', so the expanded rail's upper bound is 0x1c9 and its lower
   * bound 0x1ca. The m3_navigation_rail_max_expanded_width and min_expanded_width pair later in
   * the file is separate, at 0x2db and 0x2dc.
   */
  public static int m3_comp_nav_rail_expanded_container_width_maximum = 0x7f0701c9;

  public static int m3_comp_nav_rail_expanded_container_width_minimum = 0x7f0701ca;

  public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = 0x7f0701cb;

  public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = 0x7f0701cc;

  public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = 0x7f0701cd;

  public static int m3_comp_nav_rail_item_container_height = 0x7f0701ce;

  public static int m3_comp_nav_rail_item_container_vertical_space = 0x7f0701cf;

  public static int m3_comp_nav_rail_item_header_space_minimum = 0x7f0701d0;

  public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = 0x7f0701d1;

  public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = 0x7f0701d2;

  public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = 0x7f0701d3;

  public static int m3_comp_nav_rail_item_horizontal_icon_label_space = 0x7f0701d4;

  public static int m3_comp_nav_rail_item_icon_size = 0x7f0701d5;

  public static int m3_comp_nav_rail_item_short_container_height = 0x7f0701d6;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_height = 0x7f0701d7;

  public static int m3_comp_nav_rail_item_vertical_active_indicator_width = 0x7f0701d8;

  public static int m3_comp_nav_rail_item_vertical_icon_label_space = 0x7f0701d9;

  public static int m3_comp_nav_rail_item_vertical_leading_space = 0x7f0701da;

  public static int m3_comp_nav_rail_item_vertical_trailing_space = 0x7f0701db;

  /**
   * The drawer's container width (0x1dc) and icon size (0x1df) bracket the focus and hover
   * opacities. The pressed opacity at 0x1e1 lands after modal_container_elevation at 0x1e0,
   * because 'modal' precedes 'pressed'.
   */
  public static int m3_comp_navigation_drawer_container_width = 0x7f0701dc;

  public static int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f0701dd;

  public static int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f0701de;

  public static int m3_comp_navigation_drawer_icon_size = 0x7f0701df;

  /** NAVIGATION DRAWER */
  public static int m3_comp_navigation_drawer_modal_container_elevation = 0x7f0701e0;

  public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f0701e1;

  public static int m3_comp_navigation_drawer_standard_container_elevation = 0x7f0701e2;

  public static int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f0701e3;

  /** Outlined card */
  public static int m3_comp_outlined_card_container_elevation = 0x7f0701e4;

  /**
   * The outlined card fields run from container elevation 0x1e4 through disabled outline opacity
   * 0x1e5 and icon size 0x1e6 to outline width 0x1e7.
   */
  public static int m3_comp_outlined_card_disabled_outline_opacity = 0x7f0701e5;

  public static int m3_comp_outlined_card_icon_size = 0x7f0701e6;

  public static int m3_comp_outlined_card_outline_width = 0x7f0701e7;

  public static int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f0701e8;

  public static int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f0701e9;

  public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f0701ea;

  /**
   * focus_outline_width (0x1eb) sorts before the plain outline_width (0x1ec) because 'f' precedes
   * 'o', so here the modified name comes first.
   */
  public static int m3_comp_outlined_text_field_focus_outline_width = 0x7f0701eb;

  public static int m3_comp_outlined_text_field_outline_width = 0x7f0701ec;

  /**
   * The active indicator height at 0x1ef sits inside the active opacity trio, between hover 0x1ee
   * and pressed 0x1f0, because 'indicator' sorts between them. The inactive trio then follows at
   * 0x1f1–0x1f3.
   */
  public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f0701ed;

  public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity =
      0x7f0701ee;

  public static int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f0701ef;

  public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity =
      0x7f0701f0;

  public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity =
      0x7f0701f1;

  public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity =
      0x7f0701f2;

  public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity =
      0x7f0701f3;

  public static int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f0701f4;

  /** Amplitude of the active indicator wave. */
  public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude =
      0x7f0701f5;

  /**
   * Circular progress fields run 0x1f5–0x1fa and linear ones 0x1fb–0x200. Wave amplitude and
   * wavelength are six apart between the two (0x1f5 and 0x1fb, 0x1f6 and 0x1fc), but
   * track_active_indicator_space is seven apart (0x1f8 and 0x1ff), because the linear group has an
   * extra indeterminate_ field ahead of it.
   */
  public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength =
      0x7f0701f6;

  public static int m3_comp_progress_indicator_circular_size = 0x7f0701f7;

  public static int m3_comp_progress_indicator_circular_track_active_indicator_space =
      0x7f0701f8;

  public static int m3_comp_progress_indicator_circular_track_thickness = 0x7f0701f9;

  public static int m3_comp_progress_indicator_circular_with_wave_size = 0x7f0701fa;

  /** Amplitude of the active indicator wave. */
  public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude =
      0x7f0701fb;

  public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength =
      0x7f0701fc;

  /**
   * The name starts on a continuation line; with the indeterminate_ part it is the longest in the
   * progress group, and its value is 0x7f0701fd.
   */
  public static int
      m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength = 0x7f0701fd;

  public static int m3_comp_progress_indicator_linear_stop_indicator_size = 0x7f0701fe;

  public static int m3_comp_progress_indicator_linear_track_active_indicator_space =
      0x7f0701ff;

  /** Track thickness of the linear progress indicator. */
  public static int m3_comp_progress_indicator_linear_track_thickness = 0x7f070200;

  /**
   * The radio button opacities follow one pattern: disabled selected and unselected at 0x201 and
   * 0x202, then selected focus, hover and pressed at 0x203–0x205 and the unselected trio at
   * 0x206–0x208. Matching selected and unselected entries are three apart.
   */
  public static int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f070201;

  public static int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f070202;

  /** RADIO BUTTON TOKENS */
  public static int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f070203;

  public static int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f070204;

  public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f070205;

  public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f070206;

  public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f070207;

  public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f070208;

  /**
   * A single scrim field at 0x209; 'scrim' sorts between 'radio' and 'search', which fixes its
   * place between those two groups.
   */
  public static int m3_comp_scrim_container_opacity = 0x7f070209;

  public static int m3_comp_search_bar_avatar_size = 0x7f07020a;

  public static int m3_comp_search_bar_contained_avatar_target_size = 0x7f07020b;

  public static int m3_comp_search_bar_contained_icon_label_gap = 0x7f07020c;

  public static int m3_comp_search_bar_contained_leading_margin = 0x7f07020d;

  public static int m3_comp_search_bar_contained_leading_space = 0x7f07020e;

  /**
   * The no_actions_ pair (0x20f, 0x210) and the trailing_actions_ trio (0x211–0x213) both belong
   * to contained_. 'contained' sorts before 'container' ('d' before 'r'), so every contained_
   * field precedes container_elevation at 0x216.
   */
  public static int m3_comp_search_bar_contained_no_actions_leading_space = 0x7f07020f;

  public static int m3_comp_search_bar_contained_no_actions_trailing_space = 0x7f070210;

  public static int m3_comp_search_bar_contained_trailing_actions_gap = 0x7f070211;

  public static int m3_comp_search_bar_contained_trailing_actions_leading_space = 0x7f070212;

  public static int m3_comp_search_bar_contained_trailing_actions_trailing_space = 0x7f070213;

  public static int m3_comp_search_bar_contained_trailing_margin = 0x7f070214;

  public static int m3_comp_search_bar_contained_trailing_space = 0x7f070215;

  public static int m3_comp_search_bar_container_elevation = 0x7f070216;

  /** SEARCH BAR TOKENS */
  public static int m3_comp_search_bar_container_height = 0x7f070217;

  public static int m3_comp_search_bar_hover_state_layer_opacity = 0x7f070218;

  public static int m3_comp_search_bar_icon_size = 0x7f070219;

  public static int m3_comp_search_bar_leading_icon_leading_icon_label_space = 0x7f07021a;

  public static int m3_comp_search_bar_leading_space = 0x7f07021b;

  public static int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f07021c;

  public static int m3_comp_search_bar_trailing_icon_label_trailing_icon_space = 0x7f07021d;

  public static int m3_comp_search_bar_trailing_space = 0x7f07021e;

  /**
   * The contained_ search view fields take 0x21f–0x223, and container_elevation comes next at
   * 0x224, for the same d-before-r reason as in the search bar group.
   */
  public static int m3_comp_search_view_contained_docked_bar_results_gap = 0x7f07021f;

  public static int m3_comp_search_view_contained_full_screen_bar_container_height =
      0x7f070220;

  public static int m3_comp_search_view_contained_icon_label_gap = 0x7f070221;

  public static int m3_comp_search_view_contained_leading_margin = 0x7f070222;

  public static int m3_comp_search_view_contained_trailing_margin = 0x7f070223;

  public static int m3_comp_search_view_container_elevation = 0x7f070224;

  /**
   * The docked and full_screen header heights are 0x225 and 0x226. The contained
   * full_screen_bar_container_height at 0x220 is a different field despite the shared words.
   */
  public static int m3_comp_search_view_docked_header_container_height = 0x7f070225;

  public static int m3_comp_search_view_full_screen_header_container_height = 0x7f070226;

  public static int m3_comp_search_view_leading_icon_leading_icon_label_space = 0x7f070227;

  public static int m3_comp_search_view_leading_space = 0x7f070228;

  public static int m3_comp_search_view_trailing_icon_label_trailing_icon_space = 0x7f070229;

  public static int m3_comp_search_view_trailing_space = 0x7f07022a;

  public static int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f07022b;

  public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f07022c;

  public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f07022d;

  public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f07022e;

  /**
   * The drag handle height (0x22f) comes before its width (0x230), and the modal elevation (0x231)
   * before the standard one (0x232). The side sheet mirrors the elevations at 0x234 and 0x235,
   * after its width at 0x233.
   */
  public static int m3_comp_sheet_bottom_docked_drag_handle_height = 0x7f07022f;

  public static int m3_comp_sheet_bottom_docked_drag_handle_width = 0x7f070230;

  public static int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f070231;

  /** BOTTOM SHEET */
  public static int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f070232;

  public static int m3_comp_sheet_side_docked_container_width = 0x7f070233;

  public static int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f070234;

  /** SIDE SHEET */
  public static int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f070235;

  /**
   * The unsized handle fields come first: active_handle_height 0x236, leading_space 0x237, width
   * 0x238. The per-size handle heights appear later inside each size block.
   */
  public static int m3_comp_slider_active_handle_height = 0x7f070236;

  public static int m3_comp_slider_active_handle_leading_space = 0x7f070237;

  public static int m3_comp_slider_active_handle_width = 0x7f070238;

  /**
   * The stop indicator opacities are split: active at 0x239 and inactive at 0x23d, with the three
   * disabled_ opacities (0x23a–0x23c) between them by spelling.
   */
  public static int m3_comp_slider_active_stop_indicator_container_opacity = 0x7f070239;

  public static int m3_comp_slider_disabled_active_track_opacity = 0x7f07023a;

  public static int m3_comp_slider_disabled_handle_opacity = 0x7f07023b;

  public static int m3_comp_slider_disabled_inactive_track_opacity = 0x7f07023c;

  public static int m3_comp_slider_inactive_stop_indicator_container_opacity = 0x7f07023d;

  public static int m3_comp_slider_inactive_track_height = 0x7f07023e;

  public static int m3_comp_slider_large_active_handle_height = 0x7f07023f;

  public static int m3_comp_slider_large_active_track_height = 0x7f070240;

  public static int m3_comp_slider_large_active_track_shape_leading = 0x7f070241;

  /**
   * large, medium and xlarge slider blocks have four fields ending in icon_size (large 0x242,
   * medium 0x246, xlarge 0x24f). small (0x247–0x249) and xsmall (0x250–0x252) have three, so the
   * offset between sizes is not constant.
   */
  public static int m3_comp_slider_large_icon_size = 0x7f070242;

  public static int m3_comp_slider_medium_active_handle_height = 0x7f070243;

  public static int m3_comp_slider_medium_active_track_height = 0x7f070244;

  public static int m3_comp_slider_medium_active_track_shape_leading = 0x7f070245;

  public static int m3_comp_slider_medium_icon_size = 0x7f070246;

  public static int m3_comp_slider_small_active_handle_height = 0x7f070247;

  public static int m3_comp_slider_small_active_track_height = 0x7f070248;

  public static int m3_comp_slider_small_active_track_shape_leading = 0x7f070249;

  public static int m3_comp_slider_stop_indicator_size = 0x7f07024a;

  public static int m3_comp_slider_value_indicator_active_bottom_space = 0x7f07024b;

  public static int m3_comp_slider_xlarge_active_handle_height = 0x7f07024c;

  public static int m3_comp_slider_xlarge_active_track_height = 0x7f07024d;

  public static int m3_comp_slider_xlarge_active_track_shape_leading = 0x7f07024e;

  public static int m3_comp_slider_xlarge_icon_size = 0x7f07024f;

  public static int m3_comp_slider_xsmall_active_handle_height = 0x7f070250;

  public static int m3_comp_slider_xsmall_active_track_height = 0x7f070251;

  public static int m3_comp_slider_xsmall_active_track_shape_leading = 0x7f070252;

  public static int m3_comp_snackbar_container_elevation = 0x7f070253;

  /**
   * Split buttons use five fields per size over 0x254–0x26c, 25 ids in total. The same field is
   * five apart from size to size, so trailing_button_icon_size is 0x256 for large, 0x25b medium,
   * 0x260 small, 0x265 xlarge and 0x26a xsmall.
   */
  public static int m3_comp_split_button_large_leading_button_leading_space = 0x7f070254;

  public static int m3_comp_split_button_large_leading_button_trailing_space = 0x7f070255;

  public static int m3_comp_split_button_large_trailing_button_icon_size = 0x7f070256;

  public static int m3_comp_split_button_large_trailing_button_leading_space = 0x7f070257;

  public static int m3_comp_split_button_large_trailing_button_trailing_space = 0x7f070258;

  public static int m3_comp_split_button_medium_leading_button_leading_space = 0x7f070259;

  public static int m3_comp_split_button_medium_leading_button_trailing_space = 0x7f07025a;

  public static int m3_comp_split_button_medium_trailing_button_icon_size = 0x7f07025b;

  public static int m3_comp_split_button_medium_trailing_button_leading_space = 0x7f07025c;

  public static int m3_comp_split_button_medium_trailing_button_trailing_space = 0x7f07025d;

  public static int m3_comp_split_button_small_leading_button_leading_space = 0x7f07025e;

  public static int m3_comp_split_button_small_leading_button_trailing_space = 0x7f07025f;

  public static int m3_comp_split_button_small_trailing_button_icon_size = 0x7f070260;

  public static int m3_comp_split_button_small_trailing_button_leading_space = 0x7f070261;

  public static int m3_comp_split_button_small_trailing_button_trailing_space = 0x7f070262;

  public static int m3_comp_split_button_xlarge_leading_button_leading_space = 0x7f070263;

  public static int m3_comp_split_button_xlarge_leading_button_trailing_space = 0x7f070264;

  public static int m3_comp_split_button_xlarge_trailing_button_icon_size = 0x7f070265;

  public static int m3_comp_split_button_xlarge_trailing_button_leading_space = 0x7f070266;

  public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = 0x7f070267;

  public static int m3_comp_split_button_xsmall_leading_button_leading_space = 0x7f070268;

  public static int m3_comp_split_button_xsmall_leading_button_trailing_space = 0x7f070269;

  public static int m3_comp_split_button_xsmall_trailing_button_icon_size = 0x7f07026a;

  public static int m3_comp_split_button_xsmall_trailing_button_leading_space = 0x7f07026b;

  public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = 0x7f07026c;

  /** CHIP TOKENS Suggestion Chip */
  public static int m3_comp_suggestion_chip_container_height = 0x7f07026d;

  public static int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f07026e;

  public static int m3_comp_suggestion_chip_flat_container_elevation = 0x7f07026f;

  public static int m3_comp_suggestion_chip_flat_outline_width = 0x7f070270;

  public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f070271;

  /**
   * In the switch group the disabled_ fields come first (0x272–0x276), then selected_ opacities
   * (0x277–0x279), track height and width (0x27a, 0x27b) and unselected_ opacities (0x27c–0x27e).
   * Selected and unselected matches are five apart.
   */
  public static int m3_comp_switch_disabled_selected_handle_opacity = 0x7f070272;

  public static int m3_comp_switch_disabled_selected_icon_opacity = 0x7f070273;

  /** SWITCH TOKENS */
  public static int m3_comp_switch_disabled_track_opacity = 0x7f070274;

  public static int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f070275;

  public static int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f070276;

  public static int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f070277;

  public static int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f070278;

  public static int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f070279;

  /**
   * m3_comp_switch_track_height and width (0x27a, 0x27b) have mtrl_ namesakes at 0x43c and 0x43d,
   * 0x1c2 higher; they are separate entries.
   */
  public static int m3_comp_switch_track_height = 0x7f07027a;

  public static int m3_comp_switch_track_width = 0x7f07027b;

  public static int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f07027c;

  public static int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f07027d;

  public static int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f07027e;

  /**
   * This time input focus outline width (0x27f) shares its tail with
   * m3_comp_outlined_text_field_focus_outline_width (0x1eb) but is its own id.
   */
  public static int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f07027f;

  /** TIME PICKER */
  public static int m3_comp_time_picker_container_elevation = 0x7f070280;

  /**
   * The period selector fields run focus 0x281, hover 0x282, outline_width 0x283 and pressed
   * 0x284, with the outline width sitting between the opacities by spelling. The time selector
   * trio follows at 0x285–0x287.
   */
  public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f070281;

  public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f070282;

  public static int m3_comp_time_picker_period_selector_outline_width = 0x7f070283;

  public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f070284;

  public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f070285;

  public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f070286;

  public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f070287;

  /**
   * The docked toolbar has height, leading and trailing at 0x288–0x28a. The floating one has
   * elevation, leading and trailing at 0x28b–0x28d, then a horizontal height (0x28e) and a
   * vertical width (0x28f).
   */
  public static int m3_comp_toolbar_docked_container_height = 0x7f070288;

  public static int m3_comp_toolbar_docked_container_leading_space = 0x7f070289;

  public static int m3_comp_toolbar_docked_container_trailing_space = 0x7f07028a;

  public static int m3_comp_toolbar_floating_container_elevation = 0x7f07028b;

  public static int m3_comp_toolbar_floating_container_leading_space = 0x7f07028c;

  public static int m3_comp_toolbar_floating_container_trailing_space = 0x7f07028d;

  public static int m3_comp_toolbar_floating_horizontal_container_height = 0x7f07028e;

  public static int m3_comp_toolbar_floating_vertical_container_width = 0x7f07028f;

  /** TOOLBAR TOKENS */
  public static int m3_comp_toolbar_standard_disabled_icon_opacity = 0x7f070290;

  /**
   * standard_ and vibrant_ each have disabled icon and label_text opacities, two apart: 0x290 and
   * 0x292, 0x291 and 0x293.
   */
  public static int m3_comp_toolbar_standard_disabled_label_text_opacity = 0x7f070291;

  public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = 0x7f070292;

  public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = 0x7f070293;

  /** Ripple behavior resources */
  public static int m3_control_ripple_color_selector_default_alpha = 0x7f070294;

  /**
   * The control ripple alphas run default, focused, hovered and pressed at 0x294–0x297. m3_ripple_
   * repeats those four at 0x2e1–0x2e4, 0x4d higher, and adds selectable_pressed at 0x2e5.
   */
  public static int m3_control_ripple_color_selector_focused_alpha = 0x7f070295;

  public static int m3_control_ripple_color_selector_hovered_alpha = 0x7f070296;

  public static int m3_control_ripple_color_selector_pressed_alpha = 0x7f070297;

  public static int m3_datepicker_elevation = 0x7f070298;

  public static int m3_divider_heavy_thickness = 0x7f070299;

  /**
   * The m3_extended_fab_ paddings are spread by spelling: bottom 0x29a, end 0x29d, icon 0x29e,
   * start 0x2a0 and top 0x2a1. min_height at 0x29f sits between them.
   */
  public static int m3_extended_fab_bottom_padding = 0x7f07029a;

  public static int m3_extended_fab_disabled_elevation = 0x7f07029b;

  /** Disabled state translation z for extended FABs. */
  public static int m3_extended_fab_disabled_translation_z = 0x7f07029c;

  public static int m3_extended_fab_end_padding = 0x7f07029d;

  public static int m3_extended_fab_icon_padding = 0x7f07029e;

  public static int m3_extended_fab_min_height = 0x7f07029f;

  public static int m3_extended_fab_start_padding = 0x7f0702a0;

  public static int m3_extended_fab_top_padding = 0x7f0702a1;

  /** Base translation z for extended FABs. */
  public static int m3_extended_fab_translation_z_base = 0x7f0702a2;

  /**
   * Under m3_ the focused and hovered translation z are separate ids (0x2a3, 0x2a4). Under mtrl_ a
   * single translation_z_hovered_focused id (0x3f3) covers both names.
   */
  public static int m3_extended_fab_translation_z_focused = 0x7f0702a3;

  public static int m3_extended_fab_translation_z_hovered = 0x7f0702a4;

  /** Pressed state translation z for extended FABs. */
  public static int m3_extended_fab_translation_z_pressed = 0x7f0702a5;

  /**
   * The m3_fab_ fields run 0x2a6–0x2ad: border width, corner size, disabled elevation, disabled
   * translation z, then the four translation_z_ fields base, focused, hovered and pressed.
   */
  public static int m3_fab_border_width = 0x7f0702a6;

  public static int m3_fab_corner_size = 0x7f0702a7;

  public static int m3_fab_disabled_elevation = 0x7f0702a8;

  public static int m3_fab_disabled_translation_z = 0x7f0702a9;

  /** Resting translation z for FABs. */
  public static int m3_fab_translation_z_base = 0x7f0702aa;

  public static int m3_fab_translation_z_focused = 0x7f0702ab;

  /** Hovered state translation z for FABs. */
  public static int m3_fab_translation_z_hovered = 0x7f0702ac;

  public static int m3_fab_translation_z_pressed = 0x7f0702ad;

  /** FloatingToolbar main resources */
  public static int m3_floatingtoolbar_min_height = 0x7f0702ae;

  /**
   * min_height (0x2ae) precedes min_width (0x2af) because 'h' sorts before 'w'.
   */
  public static int m3_floatingtoolbar_min_width = 0x7f0702af;

  /** Maximum size for large FAB icons. */
  public static int m3_large_fab_max_image_size = 0x7f0702b0;

  /**
   * The large and small fab pairs sit far apart, max_image_size and size at 0x2b0/0x2b1 and
   * 0x2fc/0x2fd, because the size word comes right after m3_ and sorts the whole name.
   */
  public static int m3_large_fab_size = 0x7f0702b1;

  /** Vertical offset adjustment for large text. */
  public static int m3_large_text_vertical_offset_adjustment = 0x7f0702b2;

  public static int m3_list_max_swipe_overshoot = 0x7f0702b3;

  public static int m3_list_reveal_min_child_width = 0x7f0702b4;

  public static int m3_loading_indicator_container_size = 0x7f0702b5;

  public static int m3_loading_indicator_shape_size = 0x7f0702b6;

  /**
   * m3_menu_elevation (0x2b7) and m3_comp_menu_container_elevation (0x1bb) are separate ids with
   * no numeric relation.
   */
  public static int m3_menu_elevation = 0x7f0702b7;

  public static int m3_multiline_hint_filled_text_extra_space = 0x7f0702b8;

  public static int m3_nav_badge_with_text_vertical_offset = 0x7f0702b9;

  public static int m3_navigation_content_horizontal_margin = 0x7f0702ba;

  public static int m3_navigation_divider_bottom_margin = 0x7f0702bb;

  public static int m3_navigation_divider_top_margin = 0x7f0702bc;

  public static int m3_navigation_drawer_layout_corner_size = 0x7f0702bd;

  /**
   * active_indicator_label_padding (0x2be) and expanded_active_indicator_height_default (0x2bf)
   * are neighbours only because 'active' and 'expanded' sort next to each other here.
   */
  public static int m3_navigation_item_active_indicator_label_padding = 0x7f0702be;

  public static int m3_navigation_item_expanded_active_indicator_height_default = 0x7f0702bf;

  public static int m3_navigation_item_horizontal_padding = 0x7f0702c0;

  public static int m3_navigation_item_icon_padding = 0x7f0702c1;

  public static int m3_navigation_item_leading_trailing_space = 0x7f0702c2;

  public static int m3_navigation_item_shape_inset_bottom = 0x7f0702c3;

  public static int m3_navigation_item_shape_inset_end = 0x7f0702c4;

  public static int m3_navigation_item_shape_inset_start = 0x7f0702c5;

  public static int m3_navigation_item_shape_inset_top = 0x7f0702c6;

  public static int m3_navigation_item_vertical_padding = 0x7f0702c7;

  public static int m3_navigation_menu_divider_horizontal_padding = 0x7f0702c8;

  public static int m3_navigation_menu_headline_horizontal_padding = 0x7f0702c9;

  /**
   * m3_navigation_rail_default_width (0x2ca) and mtrl_navigation_rail_default_width (0x40f) are
   * 0x145 apart and unrelated by any rule beyond their spelling.
   */
  public static int m3_navigation_rail_default_width = 0x7f0702ca;

  public static int m3_navigation_rail_elevation = 0x7f0702cb;

  public static int m3_navigation_rail_expanded_active_indicator_height = 0x7f0702cc;

  public static int m3_navigation_rail_expanded_item_spacing = 0x7f0702cd;

  public static int m3_navigation_rail_expanded_leading_trailing_space = 0x7f0702ce;

  public static int m3_navigation_rail_icon_label_horizontal_padding = 0x7f0702cf;

  public static int m3_navigation_rail_icon_label_padding = 0x7f0702d0;

  public static int m3_navigation_rail_icon_size = 0x7f0702d1;

  public static int m3_navigation_rail_item_active_indicator_height = 0x7f0702d2;

  public static int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f0702d3;

  public static int m3_navigation_rail_item_active_indicator_width = 0x7f0702d4;

  public static int m3_navigation_rail_item_min_height = 0x7f0702d5;

  public static int m3_navigation_rail_item_padding_bottom = 0x7f0702d6;

  /**
   * Each rail item padding has a with_large_font twin directly above it: bottom 0x2d6 and 0x2d7,
   * top 0x2d8 and 0x2d9.
   */
  public static int m3_navigation_rail_item_padding_bottom_with_large_font = 0x7f0702d7;

  public static int m3_navigation_rail_item_padding_top = 0x7f0702d8;

  public static int m3_navigation_rail_item_padding_top_with_large_font = 0x7f0702d9;

  public static int m3_navigation_rail_label_padding_horizontal = 0x7f0702da;

  /**
   * max_expanded_width (0x2db) precedes min_expanded_width (0x2dc), matching the maximum/minimum
   * order of the m3_comp_ pair at 0x1c9 and 0x1ca.
   */
  public static int m3_navigation_rail_max_expanded_width = 0x7f0702db;

  public static int m3_navigation_rail_min_expanded_width = 0x7f0702dc;

  public static int m3_navigation_subheader_horizontal_padding = 0x7f0702dd;

  public static int m3_navigation_subheader_top_margin = 0x7f0702de;

  public static int m3_navigation_subheader_vertical_padding = 0x7f0702df;

  public static int m3_overflow_item_icon_horizontal_padding = 0x7f0702e0;

  /** Ripple behavior resources */
  public static int m3_ripple_default_alpha = 0x7f0702e1;

  public static int m3_ripple_focused_alpha = 0x7f0702e2;

  public static int m3_ripple_hovered_alpha = 0x7f0702e3;

  public static int m3_ripple_pressed_alpha = 0x7f0702e4;

  public static int m3_ripple_selectable_pressed_alpha = 0x7f0702e5;

  /**
   * m3_searchbar_elevation (0x2e6) and m3_comp_search_bar_container_elevation (0x216) differ in
   * spelling ('searchbar' against 'search_bar') and in value.
   */
  public static int m3_searchbar_elevation = 0x7f0702e6;

  public static int m3_searchbar_height = 0x7f0702e7;

  public static int m3_searchbar_margin_horizontal = 0x7f0702e8;

  public static int m3_searchbar_margin_vertical = 0x7f0702e9;

  public static int m3_searchbar_outlined_stroke_width = 0x7f0702ea;

  public static int m3_searchbar_padding_start = 0x7f0702eb;

  /**
   * At 0x2ec, between outlined_stroke_width and padding_start only because 'parent' sorts between
   * 'padding' and 'text'... The id itself holds no width, so no comparison against a width can use
   * this int directly.
   */
  public static int m3_searchbar_parent_width_breakpoint = 0x7f0702ec;

  public static int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f0702ed;

  public static int m3_searchbar_text_size = 0x7f0702ee;

  /** SearchView main resources */
  public static int m3_searchview_divider_size = 0x7f0702ef;

  /**
   * The searchview elevation and height follow the divider size at 0x2f0 and 0x2f1.
   */
  public static int m3_searchview_elevation = 0x7f0702f0;

  public static int m3_searchview_height = 0x7f0702f1;

  /** The margin around modal side sheets. */
  public static int m3_side_sheet_margin_detached = 0x7f0702f2;

  /** Default elevation of modal version sheet. */
  public static int m3_side_sheet_modal_elevation = 0x7f0702f3;

  /** Default elevation of standard version side sheet. */
  public static int m3_side_sheet_standard_elevation = 0x7f0702f4;

  /** Default width of the side sheet. */
  public static int m3_side_sheet_width = 0x7f0702f5;

  /** M3 component defaults for simple items */
  public static int m3_simple_item_color_hovered_alpha = 0x7f0702f6;

  /**
   * The simple item alphas are hovered at 0x2f6 and selected at 0x2f7.
   */
  public static int m3_simple_item_color_selected_alpha = 0x7f0702f7;

  public static int m3_slider_focus_ring_padding = 0x7f0702f8;

  public static int m3_slider_focus_ring_thumb_height_decrease = 0x7f0702f9;

  /** Elevation of the shadow around the slider thumb. */
  public static int m3_slider_thumb_elevation = 0x7f0702fa;

  /**
   * track_icon_padding is the last m3_slider_ entry, at 0x2fb, after thumb_elevation at 0x2fa.
   */
  public static int m3_slider_track_icon_padding = 0x7f0702fb;

  /** Maximum size for small FAB icons. */
  public static int m3_small_fab_max_image_size = 0x7f0702fc;

  public static int m3_small_fab_size = 0x7f0702fd;

  public static int m3_snackbar_action_text_color_alpha = 0x7f0702fe;

  public static int m3_snackbar_margin = 0x7f0702ff;

  /** Elevation values */
  public static int m3_sys_elevation_level0 = 0x7f070300;

  /**
   * Levels 0 to 5 take 0x7f070300 to 0x7f070305, so in this table level n is 0x7f070300 + n.
   * Level1 here is 0x7f070301, or 2131165953.
   */
  public static int m3_sys_elevation_level1 = 0x7f070301;

  public static int m3_sys_elevation_level2 = 0x7f070302;

  public static int m3_sys_elevation_level3 = 0x7f070303;

  public static int m3_sys_elevation_level4 = 0x7f070304;

  public static int m3_sys_elevation_level5 = 0x7f070305;

  /** Motion easing */
  public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f070306;

  /**
   * Each easing curve gets four consecutive ids ordered x1, x2, y1, y2, not x1, y1, x2, y2.
   * emphasized_accelerate runs 0x306–0x309 and emphasized_decelerate 0x30a–0x30d, so y1 is base +
   * 2.
   */
  public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f070307;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f070308;

  public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f070309;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f07030a;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f07030b;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f07030c;

  public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f07030d;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f07030e;

  public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f07030f;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f070310;

  public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f070311;

  /**
   * The plain legacy curve (0x312–0x315) sits between legacy_accelerate (0x30e) and
   * legacy_decelerate (0x316), since 'accelerate', 'control' and 'decelerate' sort a, c, d. The
   * standard curves repeat that pattern from 0x31e to 0x329, and nine curves of four fill
   * 0x306–0x329.
   */
  public static int m3_sys_motion_easing_legacy_control_x1 = 0x7f070312;

  public static int m3_sys_motion_easing_legacy_control_x2 = 0x7f070313;

  public static int m3_sys_motion_easing_legacy_control_y1 = 0x7f070314;

  public static int m3_sys_motion_easing_legacy_control_y2 = 0x7f070315;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f070316;

  public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f070317;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f070318;

  public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f070319;

  public static int m3_sys_motion_easing_linear_control_x1 = 0x7f07031a;

  public static int m3_sys_motion_easing_linear_control_x2 = 0x7f07031b;

  public static int m3_sys_motion_easing_linear_control_y1 = 0x7f07031c;

  public static int m3_sys_motion_easing_linear_control_y2 = 0x7f07031d;

  public static int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f07031e;

  public static int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f07031f;

  public static int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f070320;

  public static int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f070321;

  public static int m3_sys_motion_easing_standard_control_x1 = 0x7f070322;

  public static int m3_sys_motion_easing_standard_control_x2 = 0x7f070323;

  public static int m3_sys_motion_easing_standard_control_y1 = 0x7f070324;

  public static int m3_sys_motion_easing_standard_control_y2 = 0x7f070325;

  public static int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f070326;

  public static int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f070327;

  public static int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f070328;

  public static int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f070329;

  /** Motion easing - Expressive spring */
  public static int m3_sys_motion_expressive_spring_default_effects_damping = 0x7f07032a;

  /**
   * Each spring speed has effects and spatial damping and stiffness, four ids per speed, in the
   * order default, fast, slow. The expressive springs fill 0x32a–0x335, and the standard springs
   * repeat the layout at 0x336–0x341, so a standard id is the expressive one plus 12 (0xc).
   */
  public static int m3_sys_motion_expressive_spring_default_effects_stiffness = 0x7f07032b;

  public static int m3_sys_motion_expressive_spring_default_spatial_damping = 0x7f07032c;

  public static int m3_sys_motion_expressive_spring_default_spatial_stiffness = 0x7f07032d;

  public static int m3_sys_motion_expressive_spring_fast_effects_damping = 0x7f07032e;

  public static int m3_sys_motion_expressive_spring_fast_effects_stiffness = 0x7f07032f;

  public static int m3_sys_motion_expressive_spring_fast_spatial_damping = 0x7f070330;

  public static int m3_sys_motion_expressive_spring_fast_spatial_stiffness = 0x7f070331;

  public static int m3_sys_motion_expressive_spring_slow_effects_damping = 0x7f070332;

  public static int m3_sys_motion_expressive_spring_slow_effects_stiffness = 0x7f070333;

  public static int m3_sys_motion_expressive_spring_slow_spatial_damping = 0x7f070334;

  public static int m3_sys_motion_expressive_spring_slow_spatial_stiffness = 0x7f070335;

  /** Motion easing - Standard spring */
  public static int m3_sys_motion_standard_spring_default_effects_damping = 0x7f070336;

  /**
   * 0x7f070337 is 2131165239 + 0... more simply 2131165184 + 823 = 2131166007, the standard
   * default effects stiffness.
   */
  public static int m3_sys_motion_standard_spring_default_effects_stiffness = 0x7f070337;

  public static int m3_sys_motion_standard_spring_default_spatial_damping = 0x7f070338;

  public static int m3_sys_motion_standard_spring_default_spatial_stiffness = 0x7f070339;

  public static int m3_sys_motion_standard_spring_fast_effects_damping = 0x7f07033a;

  public static int m3_sys_motion_standard_spring_fast_effects_stiffness = 0x7f07033b;

  public static int m3_sys_motion_standard_spring_fast_spatial_damping = 0x7f07033c;

  public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = 0x7f07033d;

  public static int m3_sys_motion_standard_spring_slow_effects_damping = 0x7f07033e;

  public static int m3_sys_motion_standard_spring_slow_effects_stiffness = 0x7f07033f;

  public static int m3_sys_motion_standard_spring_slow_spatial_damping = 0x7f070340;

  public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = 0x7f070341;

  /** corner shapes */
  public static int m3_sys_shape_corner_value_extra_extra_large = 0x7f070342;

  /**
   * The corner values are in spelling order, not size order: extra_extra_large 0x342, extra_large
   * 0x343, extra_large_increased 0x344, extra_small 0x345, large 0x346, large_increased 0x347,
   * medium 0x348, none 0x349, small 0x34a. none has the second-highest id.
   */
  public static int m3_sys_shape_corner_value_extra_large = 0x7f070343;

  public static int m3_sys_shape_corner_value_extra_large_increased = 0x7f070344;

  public static int m3_sys_shape_corner_value_extra_small = 0x7f070345;

  public static int m3_sys_shape_corner_value_large = 0x7f070346;

  public static int m3_sys_shape_corner_value_large_increased = 0x7f070347;

  public static int m3_sys_shape_corner_value_medium = 0x7f070348;

  public static int m3_sys_shape_corner_value_none = 0x7f070349;

  public static int m3_sys_shape_corner_value_small = 0x7f07034a;

  /** State Opacity */
  public static int m3_sys_state_disabled_state_layer_opacity = 0x7f07034b;

  /**
   * The system state opacities run disabled, dragged, focus, hover and pressed at 0x34b–0x34f,
   * using focus and hover rather than focused and hovered.
   */
  public static int m3_sys_state_dragged_state_layer_opacity = 0x7f07034c;

  public static int m3_sys_state_focus_state_layer_opacity = 0x7f07034d;

  public static int m3_sys_state_hover_state_layer_opacity = 0x7f07034e;

  public static int m3_sys_state_pressed_state_layer_opacity = 0x7f07034f;

  /**
   * m3_timepicker_display_stroke_width (0x350) and window_elevation (0x351) are separate from
   * m3_comp_time_picker_container_elevation (0x280).
   */
  public static int m3_timepicker_display_stroke_width = 0x7f070350;

  public static int m3_timepicker_window_elevation = 0x7f070351;

  public static int m3_toolbar_button_circle_size = 0x7f070352;

  public static int m3_toolbar_text_size_title = 0x7f070353;

  /**
   * m3e_ sorts after every m3_ name and before m3expressive_, because '_' (0x5f) falls between 'e'
   * (0x65) and 'x' (0x78) as the next character.
   */
  public static int m3e_searchview_appbarwithsearch_toolbar_height = 0x7f070354;

  public static int m3expressive_alert_dialog_bottom_padding = 0x7f070355;

  public static int m3expressive_alert_dialog_top_padding = 0x7f070356;

  /**
   * min_height (0x357) precedes min_width (0x358) for the same h-before-w reason as the floating
   * toolbar pair.
   */
  public static int m3expressive_btn_min_height = 0x7f070357;

  public static int m3expressive_btn_min_width = 0x7f070358;

  public static int m3expressive_nav_rail_content_margin_top = 0x7f070359;

  public static int m3expressive_nav_rail_header_items_margin = 0x7f07035a;

  public static int m3expressive_nav_rail_item_leading_trailing_padding = 0x7f07035b;

  public static int m3expressive_nav_rail_item_min_height = 0x7f07035c;

  public static int m3expressive_nav_rail_item_spacing = 0x7f07035d;

  public static int m3expressive_nav_rail_item_vertical_padding = 0x7f07035e;

  public static int m3expressive_nav_rail_min_width = 0x7f07035f;

  /** Max width for Material bottom sheets */
  public static int material_bottom_sheet_max_width = 0x7f070360;

  /** Dimensions for the MaterialTimePicker time display. */
  public static int material_clock_display_height = 0x7f070361;

  /**
   * The clock display fields are height 0x361, padding 0x362 and width 0x363, in that letter
   * order.
   */
  public static int material_clock_display_padding = 0x7f070362;

  public static int material_clock_display_width = 0x7f070363;

  public static int material_clock_face_margin_bottom = 0x7f070364;

  public static int material_clock_face_margin_top = 0x7f070365;

  /** Dimensions for the MaterialTimePicker hand line. */
  public static int material_clock_hand_center_dot_radius = 0x7f070366;

  public static int material_clock_hand_padding = 0x7f070367;

  public static int material_clock_hand_stroke_width = 0x7f070368;

  public static int material_clock_number_text_size = 0x7f070369;

  public static int material_clock_period_toggle_height = 0x7f07036a;

  public static int material_clock_period_toggle_horizontal_gap = 0x7f07036b;

  public static int material_clock_period_toggle_vertical_gap = 0x7f07036c;

  public static int material_clock_period_toggle_width = 0x7f07036d;

  public static int material_clock_size = 0x7f07036e;

  public static int material_cursor_inset = 0x7f07036f;

  public static int material_cursor_width = 0x7f070370;

  public static int material_divider_thickness = 0x7f070371;

  /**
   * The emphasis fields are disabled 0x372, disabled_background 0x373, high_type 0x374 and medium
   * 0x375.
   */
  public static int material_emphasis_disabled = 0x7f070372;

  public static int material_emphasis_disabled_background = 0x7f070373;

  public static int material_emphasis_high_type = 0x7f070374;

  public static int material_emphasis_medium = 0x7f070375;

  /**
   * font_1_3 sorts before font_2_0 because '1' precedes '2', so the filled edittext paddings run
   * 1_3 bottom 0x376, 1_3 top 0x377, 2_0 bottom 0x378 and 2_0 top 0x379.
   */
  public static int material_filled_edittext_font_1_3_padding_bottom = 0x7f070376;

  public static int material_filled_edittext_font_1_3_padding_top = 0x7f070377;

  public static int material_filled_edittext_font_2_0_padding_bottom = 0x7f070378;

  public static int material_filled_edittext_font_2_0_padding_top = 0x7f070379;

  public static int material_font_1_3_box_collapsed_padding_top = 0x7f07037a;

  public static int material_font_2_0_box_collapsed_padding_top = 0x7f07037b;

  public static int material_helper_text_default_padding_top = 0x7f07037c;

  public static int material_helper_text_font_1_3_padding_horizontal = 0x7f07037d;

  public static int material_helper_text_font_1_3_padding_top = 0x7f07037e;

  public static int material_input_text_to_prefix_suffix_padding = 0x7f07037f;

  public static int material_textinput_default_width = 0x7f070380;

  /** Dimensions for TextInputLayout max/min width */
  public static int material_textinput_max_width = 0x7f070381;

  /** Minimum width of the TextInputLayout. */
  public static int material_textinput_min_width = 0x7f070382;

  /**
   * min_width_with_label (0x383) sits one above min_width (0x382) by the prefix rule;
   * default_width (0x380) and max_width (0x381) come before both.
   */
  public static int material_textinput_min_width_with_label = 0x7f070383;

  public static int material_time_picker_minimum_screen_height = 0x7f070384;

  /** Minimum screen size for dialog layout. */
  public static int material_time_picker_minimum_screen_width = 0x7f070385;

  /** Bottom inset of an alert dialog background. */
  public static int mtrl_alert_dialog_background_inset_bottom = 0x7f070386;

  /** End inset of an alert dialog background. */
  public static int mtrl_alert_dialog_background_inset_end = 0x7f070387;

  /** Start inset of an alert dialog background. */
  public static int mtrl_alert_dialog_background_inset_start = 0x7f070388;

  /** Top inset of an alert dialog background. */
  public static int mtrl_alert_dialog_background_inset_top = 0x7f070389;

  /** Bottom and top inset of a picker alert dialog background. */
  public static int mtrl_alert_dialog_picker_background_inset = 0x7f07038a;

  /**
   * The mtrl_badge_ fields run from horizontal_edge_offset 0x38b to with_text_size 0x392, with the
   * two toolbar_action_menu_item offsets at 0x390 and 0x391.
   */
  public static int mtrl_badge_horizontal_edge_offset = 0x7f07038b;

  public static int mtrl_badge_long_text_horizontal_padding = 0x7f07038c;

  public static int mtrl_badge_size = 0x7f07038d;

  public static int mtrl_badge_text_horizontal_edge_offset = 0x7f07038e;

  public static int mtrl_badge_text_size = 0x7f07038f;

  /** Offsets of badges attached to a toolbar action menu item. */
  public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f070390;

  public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f070391;

  public static int mtrl_badge_with_text_size = 0x7f070392;

  /** FAB offset when the FAB is aligned to the end. */
  public static int mtrl_bottomappbar_fabOffsetEndMode = 0x7f070393;

  /**
   * mtrl_bottomappbar_fabOffsetEndMode (0x393) comes before this fab_bottom_margin (0x394):
   * uppercase 'O' (0x4f) sorts before '_' (0x5f), so a capital letter outranks an underscore in
   * this ordering.
   */
  public static int mtrl_bottomappbar_fab_bottom_margin = 0x7f070394;

  /** Margin between FAB and its cradle. */
  public static int mtrl_bottomappbar_fab_cradle_margin = 0x7f070395;

  public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070396;

  public static int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070397;

  public static int mtrl_bottomappbar_height = 0x7f070398;

  /** M2 button dimensions */
  public static int mtrl_btn_corner_radius = 0x7f070399;

  /** Minimum width for standard buttons in alert dialogs. */
  public static int mtrl_btn_dialog_btn_min_width = 0x7f07039a;

  /** Disabled state elevation for buttons. */
  public static int mtrl_btn_disabled_elevation = 0x7f07039b;

  /**
   * mtrl_btn_disabled_z (0x39c) follows disabled_elevation (0x39b) because 'elevation' sorts
   * before 'z'. The other _z fields are scattered: focused 0x39e, hovered 0x39f and pressed 0x3a9.
   */
  public static int mtrl_btn_disabled_z = 0x7f07039c;

  public static int mtrl_btn_elevation = 0x7f07039d;

  public static int mtrl_btn_focused_z = 0x7f07039e;

  /** Hovered state translation z for buttons. */
  public static int mtrl_btn_hovered_z = 0x7f07039f;

  public static int mtrl_btn_icon_btn_padding_left = 0x7f0703a0;

  public static int mtrl_btn_icon_padding = 0x7f0703a1;

  /** Button outer container MaterialShapeDrawable inset. */
  public static int mtrl_btn_inset = 0x7f0703a2;

  public static int mtrl_btn_letter_spacing = 0x7f0703a3;

  public static int mtrl_btn_max_width = 0x7f0703a4;

  public static int mtrl_btn_padding_bottom = 0x7f0703a5;

  public static int mtrl_btn_padding_left = 0x7f0703a6;

  public static int mtrl_btn_padding_right = 0x7f0703a7;

  public static int mtrl_btn_padding_top = 0x7f0703a8;

  /** Pressed state translation z for buttons. */
  public static int mtrl_btn_pressed_z = 0x7f0703a9;

  /** Margin between button and SnackBar. */
  public static int mtrl_btn_snackbar_margin_horizontal = 0x7f0703aa;

  /** Size of outlined button border width. */
  public static int mtrl_btn_stroke_size = 0x7f0703ab;

  public static int mtrl_btn_text_btn_icon_padding = 0x7f0703ac;

  public static int mtrl_btn_text_btn_padding_left = 0x7f0703ad;

  public static int mtrl_btn_text_btn_padding_right = 0x7f0703ae;

  public static int mtrl_btn_text_size = 0x7f0703af;

  /**
   * The bare mtrl_btn_z is the last mtrl_btn_ field, at 0x3b0, since 'z' sorts after every other
   * letter used in the group.
   */
  public static int mtrl_btn_z = 0x7f0703b0;

  /** M2 calendar dimensions */
  public static int mtrl_calendar_action_confirm_button_min_width = 0x7f0703b1;

  /**
   * The calendar fields span 0x3b1–0x3d9, from action_confirm_button_min_width to year_width. day_
   * (0x3b6–0x3bb) and year_ (0x3d5–0x3d9) each have corner, height and horizontal/vertical
   * padding, and width, so those parts line up.
   */
  public static int mtrl_calendar_action_height = 0x7f0703b2;

  public static int mtrl_calendar_action_padding = 0x7f0703b3;

  public static int mtrl_calendar_bottom_padding = 0x7f0703b4;

  public static int mtrl_calendar_content_padding = 0x7f0703b5;

  public static int mtrl_calendar_day_corner = 0x7f0703b6;

  public static int mtrl_calendar_day_height = 0x7f0703b7;

  public static int mtrl_calendar_day_horizontal_padding = 0x7f0703b8;

  /** Stroke around today's date in the calendar. */
  public static int mtrl_calendar_day_today_stroke = 0x7f0703b9;

  public static int mtrl_calendar_day_vertical_padding = 0x7f0703ba;

  public static int mtrl_calendar_day_width = 0x7f0703bb;

  public static int mtrl_calendar_days_of_week_height = 0x7f0703bc;

  public static int mtrl_calendar_dialog_background_inset = 0x7f0703bd;

  public static int mtrl_calendar_header_content_padding = 0x7f0703be;

  /**
   * The _fullscreen forms sit one above their base: header_content_padding 0x3be and 0x3bf,
   * header_height 0x3c1 and 0x3c2.
   */
  public static int mtrl_calendar_header_content_padding_fullscreen = 0x7f0703bf;

  public static int mtrl_calendar_header_divider_thickness = 0x7f0703c0;

  public static int mtrl_calendar_header_height = 0x7f0703c1;

  public static int mtrl_calendar_header_height_fullscreen = 0x7f0703c2;

  public static int mtrl_calendar_header_selection_line_height = 0x7f0703c3;

  public static int mtrl_calendar_header_text_padding = 0x7f0703c4;

  public static int mtrl_calendar_header_toggle_margin_bottom = 0x7f0703c5;

  public static int mtrl_calendar_header_toggle_margin_top = 0x7f0703c6;

  public static int mtrl_calendar_landscape_header_width = 0x7f0703c7;

  public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f0703c8;

  public static int mtrl_calendar_month_horizontal_padding = 0x7f0703c9;

  public static int mtrl_calendar_month_vertical_padding = 0x7f0703ca;

  public static int mtrl_calendar_navigation_bottom_padding = 0x7f0703cb;

  public static int mtrl_calendar_navigation_height = 0x7f0703cc;

  public static int mtrl_calendar_navigation_top_padding = 0x7f0703cd;

  public static int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f0703ce;

  public static int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f0703cf;

  public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f0703d0;

  public static int mtrl_calendar_selection_text_baseline_to_top = 0x7f0703d1;

  public static int mtrl_calendar_text_input_padding_top = 0x7f0703d2;

  public static int mtrl_calendar_title_baseline_to_top = 0x7f0703d3;

  public static int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f0703d4;

  public static int mtrl_calendar_year_corner = 0x7f0703d5;

  public static int mtrl_calendar_year_height = 0x7f0703d6;

  public static int mtrl_calendar_year_horizontal_padding = 0x7f0703d7;

  public static int mtrl_calendar_year_vertical_padding = 0x7f0703d8;

  public static int mtrl_calendar_year_width = 0x7f0703d9;

  /**
   * mtrl_card_ runs checked_icon_margin 0x3da, checked_icon_size 0x3db, corner_radius 0x3dc,
   * dragged_z 0x3dd, elevation 0x3de and spacing 0x3df.
   */
  public static int mtrl_card_checked_icon_margin = 0x7f0703da;

  public static int mtrl_card_checked_icon_size = 0x7f0703db;

  public static int mtrl_card_corner_radius = 0x7f0703dc;

  public static int mtrl_card_dragged_z = 0x7f0703dd;

  public static int mtrl_card_elevation = 0x7f0703de;

  public static int mtrl_card_spacing = 0x7f0703df;

  public static int mtrl_chip_pressed_translation_z = 0x7f0703e0;

  public static int mtrl_chip_text_size = 0x7f0703e1;

  /**
   * The exposed dropdown popup has elevation 0x3e2, vertical_offset 0x3e3 and vertical_padding
   * 0x3e4.
   */
  public static int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f0703e2;

  public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f0703e3;

  public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f0703e4;

  public static int mtrl_extended_fab_bottom_padding = 0x7f0703e5;

  public static int mtrl_extended_fab_disabled_elevation = 0x7f0703e6;

  /** Disabled state translation z for extended FABs. */
  public static int mtrl_extended_fab_disabled_translation_z = 0x7f0703e7;

  public static int mtrl_extended_fab_elevation = 0x7f0703e8;

  public static int mtrl_extended_fab_end_padding = 0x7f0703e9;

  /**
   * end_padding_icon (0x3ea) sits one above end_padding, and start_padding_icon (0x3f0) one above
   * start_padding (0x3ef).
   */
  public static int mtrl_extended_fab_end_padding_icon = 0x7f0703ea;

  public static int mtrl_extended_fab_icon_size = 0x7f0703eb;

  public static int mtrl_extended_fab_icon_text_spacing = 0x7f0703ec;

  public static int mtrl_extended_fab_min_height = 0x7f0703ed;

  public static int mtrl_extended_fab_min_width = 0x7f0703ee;

  public static int mtrl_extended_fab_start_padding = 0x7f0703ef;

  public static int mtrl_extended_fab_start_padding_icon = 0x7f0703f0;

  public static int mtrl_extended_fab_top_padding = 0x7f0703f1;

  public static int mtrl_extended_fab_translation_z_base = 0x7f0703f2;

  public static int mtrl_extended_fab_translation_z_hovered_focused = 0x7f0703f3;

  public static int mtrl_extended_fab_translation_z_pressed = 0x7f0703f4;

  public static int mtrl_fab_elevation = 0x7f0703f5;

  /**
   * mtrl_fab_min_touch_target (0x3f6) and mtrl_min_touch_target_size (0x404) are different fields
   * whose names overlap.
   */
  public static int mtrl_fab_min_touch_target = 0x7f0703f6;

  public static int mtrl_fab_translation_z_hovered_focused = 0x7f0703f7;

  public static int mtrl_fab_translation_z_pressed = 0x7f0703f8;

  /**
   * The focus ring fields are inner_stroke_inset 0x3f9, inner_stroke_width 0x3fa and
   * outer_stroke_width 0x3fb.
   */
  public static int mtrl_focus_ring_inner_stroke_inset = 0x7f0703f9;

  public static int mtrl_focus_ring_inner_stroke_width = 0x7f0703fa;

  public static int mtrl_focus_ring_outer_stroke_width = 0x7f0703fb;

  /** Component defaults for ripples */
  public static int mtrl_high_ripple_default_alpha = 0x7f0703fc;

  /**
   * The high ripple alphas run default, focused, hovered and pressed at 0x3fc–0x3ff, and the low
   * ones repeat the four at 0x400–0x403, so low equals high plus four.
   */
  public static int mtrl_high_ripple_focused_alpha = 0x7f0703fd;

  public static int mtrl_high_ripple_hovered_alpha = 0x7f0703fe;

  public static int mtrl_high_ripple_pressed_alpha = 0x7f0703ff;

  public static int mtrl_low_ripple_default_alpha = 0x7f070400;

  public static int mtrl_low_ripple_focused_alpha = 0x7f070401;

  public static int mtrl_low_ripple_hovered_alpha = 0x7f070402;

  public static int mtrl_low_ripple_pressed_alpha = 0x7f070403;

  /**
   * 0x7f070404 is 2131166212 (2131165184 + 1028).
   */
  public static int mtrl_min_touch_target_size = 0x7f070404;

  /** Navigation bar item default size for icons. */
  public static int mtrl_navigation_bar_item_default_icon_size = 0x7f070405;

  /** Default navigation bar's vertical margin for items. */
  public static int mtrl_navigation_bar_item_default_margin = 0x7f070406;

  public static int mtrl_navigation_elevation = 0x7f070407;

  public static int mtrl_navigation_item_horizontal_padding = 0x7f070408;

  public static int mtrl_navigation_item_icon_padding = 0x7f070409;

  public static int mtrl_navigation_item_icon_size = 0x7f07040a;

  public static int mtrl_navigation_item_shape_horizontal_margin = 0x7f07040b;

  public static int mtrl_navigation_item_shape_vertical_margin = 0x7f07040c;

  public static int mtrl_navigation_rail_active_text_size = 0x7f07040d;

  /**
   * compact_width (0x40e) precedes default_width (0x40f) because 'c' sorts before 'd'.
   */
  public static int mtrl_navigation_rail_compact_width = 0x7f07040e;

  public static int mtrl_navigation_rail_default_width = 0x7f07040f;

  public static int mtrl_navigation_rail_elevation = 0x7f070410;

  public static int mtrl_navigation_rail_icon_margin = 0x7f070411;

  public static int mtrl_navigation_rail_icon_size = 0x7f070412;

  public static int mtrl_navigation_rail_margin = 0x7f070413;

  public static int mtrl_navigation_rail_text_bottom_margin = 0x7f070414;

  public static int mtrl_navigation_rail_text_size = 0x7f070415;

  /**
   * The circular inset_X and size_X fields are five apart, following plain, extra_small, medium,
   * small: inset 0x416 with size 0x41b, and inset_small 0x419 with size_small 0x41e. radius at
   * 0x41a sits between the two runs.
   */
  public static int mtrl_progress_circular_inset = 0x7f070416;

  public static int mtrl_progress_circular_inset_extra_small = 0x7f070417;

  public static int mtrl_progress_circular_inset_medium = 0x7f070418;

  public static int mtrl_progress_circular_inset_small = 0x7f070419;

  public static int mtrl_progress_circular_radius = 0x7f07041a;

  public static int mtrl_progress_circular_size = 0x7f07041b;

  public static int mtrl_progress_circular_size_extra_small = 0x7f07041c;

  public static int mtrl_progress_circular_size_medium = 0x7f07041d;

  public static int mtrl_progress_circular_size_small = 0x7f07041e;

  public static int mtrl_progress_circular_track_thickness_extra_small = 0x7f07041f;

  public static int mtrl_progress_circular_track_thickness_medium = 0x7f070420;

  public static int mtrl_progress_circular_track_thickness_small = 0x7f070421;

  /**
   * full_rounded_corner_radius (0x422) and track_thickness (0x423) follow the circular-only
   * fields.
   */
  public static int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f070422;

  public static int mtrl_progress_track_thickness = 0x7f070423;

  /** Large shape corner size token. */
  public static int mtrl_shape_corner_size_large_component = 0x7f070424;

  /** Medium shape corner size token. */
  public static int mtrl_shape_corner_size_medium_component = 0x7f070425;

  /** Small shape corner size token. */
  public static int mtrl_shape_corner_size_small_component = 0x7f070426;

  /** Radius of the slider thumb's halo. */
  public static int mtrl_slider_halo_radius = 0x7f070427;

  /**
   * The slider label fields are padding 0x428, radius 0x429 and square_side 0x42a.
   */
  public static int mtrl_slider_label_padding = 0x7f070428;

  public static int mtrl_slider_label_radius = 0x7f070429;

  public static int mtrl_slider_label_square_side = 0x7f07042a;

  /** Elevation of the slider thumb. */
  public static int mtrl_slider_thumb_elevation = 0x7f07042b;

  /** Radius of the slider thumb. */
  public static int mtrl_slider_thumb_radius = 0x7f07042c;

  /** Minimum spacing between ticks before they are hidden. */
  public static int mtrl_slider_tick_min_spacing = 0x7f07042d;

  /** Radius of tick marks. */
  public static int mtrl_slider_tick_radius = 0x7f07042e;

  /** Height of the slider track. */
  public static int mtrl_slider_track_height = 0x7f07042f;

  public static int mtrl_slider_track_side_padding = 0x7f070430;

  public static int mtrl_slider_widget_height = 0x7f070431;

  /**
   * The mtrl_snackbar_ fields run from action_text_color_alpha 0x432 to padding_horizontal 0x437.
   */
  public static int mtrl_snackbar_action_text_color_alpha = 0x7f070432;

  public static int mtrl_snackbar_background_corner_radius = 0x7f070433;

  public static int mtrl_snackbar_background_overlay_color_alpha = 0x7f070434;

  public static int mtrl_snackbar_margin = 0x7f070435;

  public static int mtrl_snackbar_message_margin_horizontal = 0x7f070436;

  public static int mtrl_snackbar_padding_horizontal = 0x7f070437;

  /** Horizontal padding used for the switch text. */
  public static int mtrl_switch_text_padding = 0x7f070438;

  /** Thumb's normal elevation. */
  public static int mtrl_switch_thumb_elevation = 0x7f070439;

  /** The size of start/end icons in the thumb. */
  public static int mtrl_switch_thumb_icon_size = 0x7f07043a;

  /** Size of the switch thumb. */
  public static int mtrl_switch_thumb_size = 0x7f07043b;

  /**
   * mtrl_switch_track_height (0x43c) and width (0x43d) follow the thumb fields; they are the mtrl_
   * namesakes of m3_comp_switch_track_height and width.
   */
  public static int mtrl_switch_track_height = 0x7f07043c;

  public static int mtrl_switch_track_width = 0x7f07043d;

  public static int mtrl_textinput_box_corner_radius_medium = 0x7f07043e;

  public static int mtrl_textinput_box_corner_radius_small = 0x7f07043f;

  public static int mtrl_textinput_box_label_cutout_padding = 0x7f070440;

  /**
   * The stroke widths are default 0x441 and focused 0x442, with default first because 'd' precedes
   * 'f'.
   */
  public static int mtrl_textinput_box_stroke_width_default = 0x7f070441;

  public static int mtrl_textinput_box_stroke_width_focused = 0x7f070442;

  public static int mtrl_textinput_counter_margin_start = 0x7f070443;

  public static int mtrl_textinput_end_icon_margin_start = 0x7f070444;

  public static int mtrl_textinput_outline_box_expanded_padding = 0x7f070445;

  public static int mtrl_textinput_start_icon_margin_end = 0x7f070446;

  public static int mtrl_toolbar_default_height = 0x7f070447;

  /**
   * The tooltip names are camelCase (arrowSize, cornerSize, minHeight, minWidth). Java identifiers
   * are case-sensitive, so a reference must match them exactly; they take 0x448–0x44b.
   */
  public static int mtrl_tooltip_arrowSize = 0x7f070448;

  public static int mtrl_tooltip_cornerSize = 0x7f070449;

  public static int mtrl_tooltip_minHeight = 0x7f07044a;

  public static int mtrl_tooltip_minWidth = 0x7f07044b;

  public static int mtrl_tooltip_padding = 0x7f07044c;

  /**
   * The highest value in the table: 0x7f07044d is 2131166285. It lies 0x3fc (1020) above the
   * lowest, 0x7f070051.
   */
  public static int mtrl_transition_shared_axis_slide_distance = 0x7f07044d;
}
