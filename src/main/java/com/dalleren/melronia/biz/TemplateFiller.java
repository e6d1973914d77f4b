/*
 * Replaces {key} placeholders through chained set calls on one mutable string, which render then
 * returns.
 */
package com.dalleren.melronia.biz;

/**
 * Riempie un testo con segnaposto nella forma {chiave}.
 */
public class TemplateFiller {

    private String text;

    private TemplateFiller(String template) {
        this.text = template;
    }

    public static TemplateFiller of(String template) {
        return new TemplateFiller(template);
    }

    public TemplateFiller set(String key, String value) {
        // Every occurrence of the placeholder is replaced; a key that does not appear leaves the
        // text unchanged.
        text = text.replace("{" + key + "}", value);
        return this;
    }

    public String render() {
        return text;
    }
}
