// Stand-in for the scene ad SDK's ThemeEvent: an EventBus message with a type and any data.
package com.obraren.sceneadsdk.event;

public class ThemeEvent {
    private final int type;
    private final Object data;

    public ThemeEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
