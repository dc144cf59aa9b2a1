/*
 * Receives packets while the owner runs. It reads a command byte and a size, gathers the payload
 * in chunks, shifts its bytes and passes command and payload to owner.processPacket. Two commands
 * carry fixed fields and update game objects directly, and one switches to the login screen.
 */
package app.net;

import app.battle.Util;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ReadLoop extends Thread {
    final DownloadStats owner;
    ReadLoop(DownloadStats owner) { super(); this.owner=owner; }
    public void run() {
        while(owner.running) {
            try{
                // With no reader set it polls every 500 ms.
                if(owner.reader!=null) {
                    owner.packetPending=false;
                    byte command=owner.reader.readByte(); int size;
                    if(command==123) {
                        // Commands 123 and 0xAC carry an int and two shorts with no size field and
                        // differ only in the last flag.
                        app.game.GameScreen2.getInstance().setObjectState(owner.reader.readInt(),owner.reader.readShort(),owner.reader.readShort(),false);
                        continue;
                    } else if(command==(byte)0xAC) {
                        app.game.GameScreen2.getInstance().setObjectState(owner.reader.readInt(),owner.reader.readShort(),owner.reader.readShort(),true);
                        continue;
                    } else if(command==(byte)0x80) { command=owner.reader.readByte(); size=owner.reader.readInt(); }
                    else if(command==(byte)0xAA) { owner.writeQueue.clear(); DownloadStats.getInstance().disconnect(); GameCore.getInstance().setScreen(app.game.LoginScreen.create()); size=0; }
                    else size=owner.reader.readUnsignedShort();
                    // Only the 0x80 form, whose real command and int size follow it, can give a
                    // negative size. 0xAA sets size 0, so processPacket still runs with an empty
                    // payload.
                    if(size<0) throw new IOException("invalid packet size");
                    ByteArrayOutputStream payload=new ByteArrayOutputStream(Math.min(size,2048)); byte[] chunk=new byte[2048];
                    while(size>0) {
                        // Each read takes at most 2048 bytes and no more than the socket reports
                        // available, sleeping 1 ms when none are; a 5000-byte payload reads 2048,
                        // 2048, then 904.
                        int chunkSize=size-2048 <= 0 ? size : 2048;
                        int available=owner.socket.available();
                        if(available==0) { Util.sleep(1); continue; }
                        else { if(chunkSize>available) chunkSize=available; }
                        owner.reader.readInto(chunk,0,chunkSize); payload.write(chunk,0,chunkSize); owner.bytesReceived+=chunkSize; size-=chunkSize;
                    }
                    byte[] buffer=payload.toByteArray();
                    // shift every payload byte by the seed length minus one
                    for(int i=0;i<buffer.length;i++) buffer[i]+=(owner.seed.length()-1);
                    owner.processPacket(command,buffer);
                } else Util.sleep(500);
            } catch(Exception ex) { owner.disconnect(); Thread.currentThread().interrupt(); }
        }
    }
}
