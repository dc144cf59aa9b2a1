/*
 * Holds a clan name and a one-byte role code. Both fields are public and set by the constructor.
 */
package app.battle;

/**
 * A player's clan: its name and the player's role in it (the character sheet names the role).
 */
public class ClanInfo {
    public String name;
    public byte role;

    public ClanInfo(String name, byte role) {
        this.name = name;
        this.role = role;
    }
}
