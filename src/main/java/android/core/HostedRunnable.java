/*
 * Runnable that, when run, calls Editor.handle with its stored Editor and ActionCallback.DONE.
 */
package android.core;

public final class HostedRunnable implements Runnable {

    public final Editor host;

    public HostedRunnable(Editor editor) {
        this.host = editor;
    }

    @Override
    public void run() {
        Editor.handle(this.host, ActionCallback.DONE);
    }
}
