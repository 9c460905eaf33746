/*
 * DraggableView sends the four state callbacks only when its state actually changes, and each
 * position callback only when its value differs from the last one sent.
 */
package com.quavidor.classic.draggblepannel;

/**
 * Told by {@link DraggableView} when its top view settles maximised, minimised or closed, and while
 * it is dragged.
 */
public interface DraggableListener {

    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

    /**
     * @param percentage 0 when maximised, 1 when minimised
     */
    void onUpdateDragViewPosition(float percentage);

    /**
     * @param percentage how far the minimised view has been dragged sideways, from 0 (in place) to
     *                   1 (a whole width away)
     */
    void onUpdateDragViewHorizontalPosition(float percentage);
}
