package com.quateza.bean;

import java.util.List;

/**
 * The activity popup: html content, protocol link and its buttons.
 */
public class IndexActivityPopupBean {

    private String content;
    private String protocol;
    private List<ButtonBean> button;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public List<ButtonBean> getButton() {
        return button;
    }

    public void setButton(List<ButtonBean> button) {
        this.button = button;
    }

    /**
     * A popup button; skip "1" close, "2" open url, "3" call url.
     */
    public static class ButtonBean {

        private String name;
        private String font_color;
        private String skip;
        private String url;
        private int protocol_must;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFont_color() {
            return font_color;
        }

        public void setFont_color(String font_color) {
            this.font_color = font_color;
        }

        public String getSkip() {
            return skip;
        }

        public void setSkip(String skip) {
            this.skip = skip;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getProtocol_must() {
            return protocol_must;
        }

        public void setProtocol_must(int protocol_must) {
            this.protocol_must = protocol_must;
        }
    }
}
