package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 0x7f040225;
        public static int fastScrollHorizontalThumbDrawable = 0x7f040226;
        public static int fastScrollHorizontalTrackDrawable = 0x7f040227;
        public static int fastScrollVerticalThumbDrawable = 0x7f040228;
        public static int fastScrollVerticalTrackDrawable = 0x7f040229;
        public static int layoutManager = 0x7f0402d6;
        public static int recyclerViewStyle = 0x7f040421;
        public static int reverseLayout = 0x7f04042c;
        public static int spanCount = 0x7f04047a;
        public static int stackFromEnd = 0x7f040485;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 0x7f070146;
        public static int fastscroll_margin = 0x7f070147;
        public static int fastscroll_minimum_range = 0x7f070148;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f070163;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f070164;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f070165;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 0x7f0a027d;

        private id() {
        }
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 0x01;
        public static int RecyclerView_android_descendantFocusability = 0x02;
        public static int RecyclerView_android_orientation = 0x00;
        public static int RecyclerView_fastScrollEnabled = 0x03;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x04;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x05;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x06;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x07;
        public static int RecyclerView_layoutManager = 0x08;
        public static int RecyclerView_reverseLayout = 0x09;
        public static int RecyclerView_spanCount = 0x0a;
        public static int RecyclerView_stackFromEnd = 0x0b;
        public static int[] RecyclerView = {
            0x010100C4, 0x010100EB, 0x010100F1, 0x7f040225,
            0x7f040226, 0x7f040227, 0x7f040228, 0x7f040229,
            0x7f0402d6, 0x7f04042c, 0x7f04047a, 0x7f040485
        };

        private styleable() {
        }
    }
}
