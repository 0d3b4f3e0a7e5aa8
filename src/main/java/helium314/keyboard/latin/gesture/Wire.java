/*
 * Writes and reads the protobuf wire format: builder calls append tag/value pairs to one buffer,
 * and `build` returns the bytes. The static helpers parse a message into `Field`s that keep their
 * exact encoded bytes, so `without` and `raw` can splice stored messages unchanged.
 */
package helium314.keyboard.latin.gesture;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Wire {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Writes seven bits per byte, low bits first, with the high bit set on every byte but the
     * last. For example, 300 becomes 0xAC 0x02. Negative values take ten bytes.
     */
    private void varint(long value) { while ((value & ~0x7fL) != 0) { out.write(((int) value & 0x7f) | 0x80); value >>>= 7; } out.write((int) value); }
    /**
     * The tag is the field number shifted left three bits, and wire type 0 leaves the low bits
     * zero.
     */
    public Wire integer(int n,long value) { varint(((long) n<<3)); varint(value); return this; }
    public Wire bytes(int n,byte[] data) { varint(((long) n<<3)|2); varint(data.length); return raw(data); }
    public Wire text(int n,String value) { return bytes(n,value.getBytes(StandardCharsets.UTF_8)); }
    /** Writes a fixed32 field holding the float's IEEE 754 bits, little-endian. */
    public Wire floating(int n,float value) { varint(((long) n<<3)|5); int bits=Float.floatToRawIntBits(value); for(int i=0;i<4;i++) out.write((bits>>>(8*i))&0xff); return this; }
    public Wire raw(byte[] data) { out.write(data,0,data.length); return this; }
    public byte[] build() { return out.toByteArray(); }

    /**
     * `pos` is a one-element array, so the caller's read position advances. The tenth byte may
     * only be 0 or 1, because anything higher would overflow 64 bits.
     */
    private static long readVarint(byte[] data,int[] pos) { long value=0; for(int shift=0;shift<64;shift+=7){ if(pos[0]>=data.length) throw new IllegalArgumentException("Truncated varint"); int b=data[pos[0]++]&0xff; if(shift==63&&(b&0xfe)!=0) throw new IllegalArgumentException("Varint overflow"); value|=((long)(b&0x7f))<<shift; if((b&0x80)==0) return value; } throw new IllegalArgumentException("Invalid varint"); }
    /**
     * Only wire types 0, 1, 2 and 5 are accepted. Any other type gets length -1 and throws. A
     * length longer than the remaining data also throws.
     */
    public static List<Field> fields(byte[] data) { ArrayList<Field> result=new ArrayList<>(); int[] pos={0}; while(pos[0]<data.length){ int start=pos[0]; long tag=readVarint(data,pos); int number=(int)(tag>>>3), type=(int)(tag&7); if(number<=0||(tag>>>32)!=0) throw new IllegalArgumentException("Invalid field"); long scalar=0; byte[] value=new byte[0]; if(type==0) scalar=readVarint(data,pos); else { long length=type==2?readVarint(data,pos):type==5?4:(type==1?8:-1); if(length<0||length>data.length-pos[0]) throw new IllegalArgumentException("Invalid field size"); value=Arrays.copyOfRange(data,pos[0],pos[0]+(int)length); pos[0]+=(int)length; } result.add(new Field(number,type,scalar,value,Arrays.copyOfRange(data,start,pos[0]))); } return result; }
    /** Returns the last length-delimited field with the given number, or an empty array. */
    public static byte[] payload(byte[] data,int number) { byte[] result=new byte[0]; for(Field field:fields(data)) if(field.number==number&&field.type==2) result=field.bytes; return result; }
    /** Copies all fields except those with the given numbers. */
    public static byte[] without(byte[] data,int... numbers) { Wire out=new Wire(); for(Field field:fields(data)){ boolean skip=false; for(int n:numbers) skip|=n==field.number; if(!skip) out.raw(field.raw);} return out.build(); }

    public static final class Field {
        /**
         * `type` is the wire type taken from the low three bits of the tag.
         */
        public final int number,type;
        /**
         * Holds the decoded varint for type 0 and is 0 for every other type.
         */
        public final long value;
        /**
         * Holds the body of a type 1, 2 or 5 field, and is empty for type 0.
         */
        public final byte[] bytes;
        /**
         * Holds the whole encoded field, tag included, which lets it be copied verbatim.
         */
        public final byte[] raw;
        Field(int number,int type,long value,byte[] bytes,byte[] raw){this.number=number;this.type=type;this.value=value;this.bytes=bytes;this.raw=raw;}
    }
}
