/*
 * Holds a text after machine translation. Both fields are final and set only by the constructor,
 * so an instance never changes once it is built.
 */
package dk.velberel.bnet.models.translation;

import java.io.Serializable;

/**
 * The machine-translated title and content of a text.
 */
public class Translated implements Serializable {
    private final String title;
    private final String content;

    public Translated(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
