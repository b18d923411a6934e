package dk.velberel.bnet.utils;

/**
 * What a swipe on a list row does: nothing, restore the item or archive it.
 */
public enum SlideType {
    NONE, RESTORE, ARCHIVE
}
