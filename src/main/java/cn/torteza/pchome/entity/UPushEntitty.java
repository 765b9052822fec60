/*
 * Public-field push message: an id, a display type and an int random_min. Nested extra and body
 * holders carry only String fields.
 */
package cn.torteza.pchome.entity;

public class UPushEntitty {

    public String msg_id;
    public String display_type;
    public ExtraBean extra;
    public BodyBean body;
    public int random_min;

    public static class ExtraBean {

        public String key;
    }

    public static class BodyBean {

        public String after_open;
        public String text;
        public String ticker;
        /**
         * The play flags are Strings, not booleans, so they must be compared as text.
         */
        public String play_vibrate;
        public String play_lights;
        public String title;
        public String play_sound;
    }
}
