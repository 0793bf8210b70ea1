// Stand-in for the scene ad SDK's ScenePageEvent: an EventBus message with a type and a text.
package com.obraren.sceneadsdk.event;

public class ScenePageEvent {
    private int type;
    private String data;

    public ScenePageEvent() {
    }

    public ScenePageEvent(int type) {
        this.type = type;
    }

    public ScenePageEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
