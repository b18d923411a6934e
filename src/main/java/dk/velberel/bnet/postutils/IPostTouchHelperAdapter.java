package dk.velberel.bnet.postutils;

/**
 * An adapter whose rows are deleted by a swipe to the start and archived by a swipe to the end.
 */
public interface IPostTouchHelperAdapter {
    /**
     * position is the row's adapter position at the time of the swipe.
     */
    void onItemDelete(int position);

    void onItemArchive(int position);
}
