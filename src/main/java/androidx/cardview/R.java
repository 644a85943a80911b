package androidx.cardview;

public final class R {
	
	private R() {}

	public static final class attr {
		public static final int cardBackgroundColor 			= 0x7f040079; 
		public static final int cardCornerRadius 				= 0x7f04007a; 
		public static final int cardElevation 					= 0x7f04007b; 
		public static final int cardMaxElevation 				= 0x7f04007d; 
		public static final int cardPreventCornerOverlap 		= 0x7f04007e; 
		public static final int cardUseCompatPadding 			= 0x7f04007f; 
		public static final int cardViewStyle 					= 0x7f040080; 
		public static final int contentPadding 					= 0x7f0400db; 
		public static final int contentPaddingBottom 			= 0x7f0400dc; 
		public static final int contentPaddingLeft 				= 0x7f0400de; 
		public static final int contentPaddingRight 			= 0x7f0400df; 
		public static final int contentPaddingTop 				= 0x7f0400e1; 

		private attr() {}
	}

	public static final class color {
		public static final int cardview_dark_background 		= 0x7f06002b; 
		public static final int cardview_light_background 		= 0x7f06002c; 
		public static final int cardview_shadow_end_color 		= 0x7f06002d; 
		public static final int cardview_shadow_start_color 	= 0x7f06002e; 

		private color() {}
	}
	
	public static final class dimen {
		public static final int cardview_compat_inset_shadow 	= 0x7f070052; 
		public static final int cardview_default_elevation 		= 0x7f070053; 
		public static final int cardview_default_radius 		= 0x7f070054; 

		private dimen() {}
	}

	public static final class style {
		public static final int Base_CardView 					= 0x7f12000e; 
		public static final int CardView 			  		 	= 0x7f1200e6; 
		public static final int CardView_Dark 					= 0x7f1200e7; 
		public static final int CardView_Light 					= 0x7f1200e8; 

		private style() {}
	}

	public static final class styleable {
		public static final int 		CardView_android_minHeight 	= 1; 
		public static final int 		CardView_android_minWidth 	= 0; 
		public static final int 		CardView_cardBackgroundColor= 2; 
		public static final int 		CardView_cardCornerRadius 	= 3; 
		public static final int 		CardView_cardElevation 		= 4; 
		public static final int 		CardView_cardMaxElevation 	= 5; 
		public static final int 		CardView_cardPreventCornerOverlap= 6; 
		public static final int 		CardView_cardUseCompatPadding= 7; 
		public static final int 		CardView_contentPadding 	= 8; 
		public static final int 		CardView_contentPaddingBottom= 9; 
		public static final int 		CardView_contentPaddingLeft = 10; 
		public static final int 		CardView_contentPaddingRight= 11; 
		public static final int 		CardView_contentPaddingTop 	= 12; 
		public static final int[] 	CardView = { 16843071, 16843072, 2130968697, 2130968698, 2130968699, 2130968701, 2130968702, 2130968703, 2130968795, 2130968796, 2130968798, 2130968799, 2130968801 }; 

		private styleable() {}
	}
}
