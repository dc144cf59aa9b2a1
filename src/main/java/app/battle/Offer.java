/*
 * Plain mail record whose only logic is isBound, which returns the attached flag, so the deletion
 * check and the attachment flag always agree.
 */
package app.battle;

/**
 * One mail of the mailbox (GameScreen2.dialogs): who sent it, its subject, when it expires, whether
 * it was read and whether items or gold are still attached.
 */
public class Offer {
    public int id;
    /** The sender. */
    public String title = "";
    /** The subject. */
    public String subtitle = "";
    /** Expiry time, in seconds since the epoch. */
    public int expiry;
    /** Read. */
    public boolean claimed;
    /** Items or gold not taken yet. */
    public boolean attached;

    /** A mail with something still attached cannot be deleted. */
    public boolean isBound() {
        // The read state plays no part here: a read mail that still has attachments is still
        // bound.
        return attached;
    }
}
