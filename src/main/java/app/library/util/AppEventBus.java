package app.library.util;

import org.greenrobot.eventbus.EventBus;

/**
 * The one bus the player and the screens share.
 */
public class AppEventBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
