package me.drakeet.library;

public final class R {

	public static final class attr {
		public static final int alpha_pressed = 0x7f01011b;
		public static final int color_pressed = 0x7f010116;
		public static final int color_unpressed = 0x7f010117;
		public static final int radius = 0x7f01011c;
		public static final int ripple_alpha = 0x7f010119;
		public static final int ripple_color = 0x7f010118;
		public static final int ripple_duration = 0x7f01011a;
		public static final int shape_type = 0x7f01011d;
	}
	public static final class color {
		public static final int color_pressed = 0x7f0e0019;
		public static final int ripple_color = 0x7f0e0042;
		public static final int transparent = 0x7f0e0051;
	}
	public static final class dimen {
		public static final int ui_radius = 0x7f090068;
	}
	public static final class id {
		public static final int rectangle = 0x7f0d003c;
		public static final int round = 0x7f0d003d;
	}
	public static final class string {
		public static final int app_name = 0x7f07002e;
	}
	public static final class style {
		public static final int uibutton = 0x7f0a013b;
	}
	public static final class styleable {
		public static final int[] UIButton = { 0x7f010116, 0x7f010117, 0x7f010118, 0x7f010119, 0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d };
		public static final int UIButton_alpha_pressed = 5;
		public static final int UIButton_color_pressed = 0;
		public static final int UIButton_color_unpressed = 1;
		public static final int UIButton_radius = 6;
		public static final int UIButton_ripple_alpha = 3;
		public static final int UIButton_ripple_color = 2;
		public static final int UIButton_ripple_duration = 4;
		public static final int UIButton_shape_type = 7;
	}
}
