/*
 * Stand-in for com.hj.push.PushMessage (an outside push library no registry serves): one pushed message.
 */
package com.hj.push;

public class PushMessage {

    public final String title;
    public final String content;

    public PushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "PushMessage{title=" + title + ", content=" + content + "}";
    }
}
