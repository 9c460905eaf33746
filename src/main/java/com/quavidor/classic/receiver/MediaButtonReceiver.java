/*
 * Turns media-button broadcasts into music-player commands. onReceive keeps only
 * ACTION_MEDIA_BUTTON broadcasts. handleMediaButtonEvents reads the KeyEvent and maps the
 * play/pause, next and previous keys to command names. sendCommandToPlayer then delivers each name
 * to MusicService in an ACTION_CMD start intent.
 */
package com.quavidor.classic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavidor.classic.service.MusicService;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        handleMediaButtonEvents(intent, context);
    }

    private void handleMediaButtonEvents(Intent intent, Context context) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only react once per press, on key release
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return;
        }
        // Keys other than the three handled below match no case, so they send nothing.
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                sendCommandToPlayer(context, "cmd_play_pause");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                sendCommandToPlayer(context, "cmd_next");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                sendCommandToPlayer(context, "cmd_previous");
                break;
        }

    }

    /**
     * The command name travels as the cmd_name extra, and startService starts MusicService first
     * if it is not already running.
     */
    private void sendCommandToPlayer(Context context, String commandName) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.quavidor.classic.ACTION_CMD");
        intent.putExtra("cmd_name", commandName);
        context.startService(intent);

    }
}
