/*
 * Holds a frame count together with a byte array of pixel data.
 */
package app.battle;

public class FrameData {
    public short frameCount;
    public byte[] pixelData;

    public FrameData(short frameCount, byte[] pixelData) {
        this.frameCount = frameCount;
        this.pixelData = pixelData;
    }
}
