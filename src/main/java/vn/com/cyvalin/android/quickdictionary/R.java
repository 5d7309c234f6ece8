package vn.com.cyvalin.android.quickdictionary;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_debug=0x7f060002;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class drawable {
        public static final int btn_donate_paypal_official=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_donate_paypal=0x7f020002;
        public static final int ic_launcher_hidden=0x7f020003;
        public static final int ic_launcher_red=0x7f020004;
        public static final int toleftarrow=0x7f020005;
        public static final int torightarrow=0x7f020006;
    }
    public static final class id {
        public static final int adView=0x7f0a0000;
        public static final int autocomplete_clearable_edit=0x7f0a0003;
        public static final int autocomplete_edit_text=0x7f0a0017;
        public static final int btn_1st=0x7f0a0018;
        public static final int btn_2nd=0x7f0a0019;
        public static final int cancelButton=0x7f0a0015;
        public static final int clearable_button_clear=0x7f0a0004;
        public static final int clearable_edit=0x7f0a0002;
        public static final int contentarea=0x7f0a000c;
        public static final int donatebuton=0x7f0a0001;
        public static final int edit_text=0x7f0a0016;
        public static final int hintarea=0x7f0a000d;
        public static final int hinttext=0x7f0a000e;
        public static final int listView=0x7f0a0014;
        public static final int meaningarea=0x7f0a000f;
        public static final int menu_settings=0x7f0a001a;
        public static final int progressBar=0x7f0a000b;
        public static final int progressBar1=0x7f0a0006;
        public static final int quickdictionary=0x7f0a0007;
        public static final int quickdictionarybar=0x7f0a0008;
        public static final int seekBarPrefBarContainer=0x7f0a0013;
        public static final int seekBarPrefUnitsLeft=0x7f0a0012;
        public static final int seekBarPrefUnitsRight=0x7f0a0010;
        public static final int seekBarPrefValue=0x7f0a0011;
        public static final int settingButton=0x7f0a0009;
        public static final int toggleButton=0x7f0a0005;
        public static final int wordText=0x7f0a000a;
    }
    public static final class integer {
        public static final int ga_sessionTimeout=0x7f070000;
    }
    public static final class layout {
        public static final int ad_preference=0x7f030000;
        public static final int ad_preferences=0x7f030001;
        public static final int clearable_edit_text=0x7f030002;
        public static final int hiddentogglebutton=0x7f030003;
        public static final int init_screen=0x7f030004;
        public static final int quickdictionary=0x7f030005;
        public static final int quickdictionary_lefthanded=0x7f030006;
        public static final int seek_bar_preference=0x7f030007;
        public static final int select_dialog_singlechoice=0x7f030008;
        public static final int select_dict_dialog=0x7f030009;
        public static final int togglebutton=0x7f03000a;
        public static final int twobtn_inside_edit_text=0x7f03000b;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int ga_trackingId=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int menu_settings=0x7f050003;
        public static final int start_service=0x7f050005;
        public static final int title_activity_main=0x7f050004;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class xml {
        public static final int main_activity_preferences_10=0x7f040000;
        public static final int main_activity_preferences_14=0x7f040001;
    }
}
