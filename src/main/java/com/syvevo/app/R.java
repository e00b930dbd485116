package com.syvevo.app;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837683;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165193;
		public static final int activity_vertical_margin = 2131165202;
	}
	public static final class id {
		public static final int action_settings = 2131493515;
	}
	public static final class layout {
		public static final int activity_main = 2130903085;
	}
	public static final class menu {
		public static final int main = 2131558400;
	}
	public static final class string {
		public static final int action_settings = 2131034137;
		public static final int app_name = 2131034151;
		public static final int hello_world = 2131034358;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296335;
	}
	
}
