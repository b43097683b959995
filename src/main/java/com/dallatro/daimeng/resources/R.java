package com.dallatro.daimeng.resources;

/**
 * 资源文件索引类
 *
 */

public final class R {
    private R() {
    }

    public static final class style {
        public static final int qk_game_style_loading = 2131689981;//加载实例的Layout根标签style

        private style() {
        }
    }

    public static final class layout {
        public static final int qk_game_view_loading = 2131492919;//加载实例的Layout

        private layout() {
        }
    }

    public static final class id {
        public static final int qk_img_loading = 2131296428;//加载实例的Layout的图片资源

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131230836;
        public static final int qk_game_loading = 2131230875;
        public static final int qk_game_loadbg = 2131230874;
        public static final int qk_game_load01 = 2131230866; //加载条的内容
        public static final int qk_game_load02 = 2131230867;
        public static final int qk_game_load03 = 2131230868;
        public static final int qk_game_load04 = 2131230869;
        public static final int qk_game_load05 = 2131230870;
        public static final int qk_game_load06 = 2131230871;
        public static final int qk_game_load07 = 2131230872;
        public static final int qk_game_load08 = 2131230873;
        private drawable() {

        }

    }

    public static final class xml {
        public static final int filepaths = 2131820545;
        public static final int network_security_config = 2131820546;

        private xml() {
        }
    }


    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {
        }
    }
}
