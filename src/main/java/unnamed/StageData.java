/*
 * Holds one record read from /list<index>.dat as a lazily created singleton: five bytes, four
 * shorts into offsets, then one flag byte, in that order. The constructor loads list 0, since
 * listIndex still has its default when load is called; later load calls overwrite the fields in
 * place with another index's record.
 */
package unnamed;

public final class StageData {

    public int listIndex;
    public byte kind;
    public byte speed;
    public byte count;
    public byte delay;
    public byte style;
    public short[] offsets;
    public byte flags;
    private static StageData instance;

    private StageData() {
        load(listIndex);
    }

    public static StageData getInstance() {
        if (instance == null) {
            instance = new StageData();
        }
        return instance;
    }

    public final void load(int index) {
        try {
            listIndex = index;
            // listIndex is set before reading, and a read error is only printed, so fields read
            // before the failure keep their new values.
            Utils.dataStream = Utils.openStream("/list" + index + ".dat");
            kind = Utils.dataStream.readByte();
            speed = Utils.dataStream.readByte();
            count = Utils.dataStream.readByte();
            delay = Utils.dataStream.readByte();
            style = Utils.dataStream.readByte();
            offsets = new short[4];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = Utils.dataStream.readShort();
            }
            flags = Utils.dataStream.readByte();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
