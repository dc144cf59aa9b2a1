/*
 * A party of Actor members, looked up by name, whose first member is treated as its leader.
 */
package app.battle;

import java.util.Vector;

public class PlayerGroup {
    public int memberCount;
    public Vector members;
    public boolean leaderSet;

    public PlayerGroup() {
        this.members = new Vector<>();
    }

    public boolean isMaxed() {
        // Reads memberCount, which is kept apart from members.size(); six or more means the party
        // is full.
        return this.memberCount >= 6;
    }

    public boolean containsName(String name) {
        for (int i = 0; i < this.members.size(); ++i) {
            if (((Actor) this.members.elementAt(i)).name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the first member's name equals the local player's display name, so an empty
     * group has no leader.
     */
    public boolean isLeader() {
        return this.members.size() > 0 && ((Actor) this.members.firstElement()).name.equals(LocalPlayer.getInstance().displayName);
    }

    /**
     * Same name check as containsName.
     */
    public boolean hasMember(String name) {
        if (this.members.size() > 0) {
            for (int i = 0; i < this.members.size(); ++i) {
                if (((Actor) this.members.elementAt(i)).name.equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isEmpty() {
        return this.members.size() == 0;
    }
}
