/*
 * Drives a native gesture-typing decoder: the constructor builds a decoder handle from `.pb` files
 * in `dir`, and `suggest` then turns one swipe trace into an ordered list of candidate words.
 * Every request and configuration is built with `Wire` by loading a stored message, dropping some
 * field numbers with `Wire.without` and appending replacement values. The native `handle` is the
 * shared state. All public instance methods are synchronized on this object. After `close` sets
 * `handle` to zero, `suggest` throws.
 */
package helium314.keyboard.latin.gesture;

import com.google.android.keyboard.client.delight5.Decoder;
import com.google.android.keyboard.client.delight5.JniUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class NativeSwipeEngine implements AutoCloseable {
    /**
     * `handle` is zero once released. `sequence` grows by two on each `suggest`. `lastLayout`
     * holds the last layout sent. `blockOffensive` stays null until the first `setBlockOffensive`,
     * so that first call is never skipped.
     */
    private final File dir; private long handle; private long sequence; private byte[] lastLayout; private Boolean blockOffensive;
    private static boolean initialized;
    private static synchronized void initialize(File dir) {
        // The library loads once per process, and `initialized` is set only after `JniUtil.init`
        // succeeds. If init fails, a later constructor retries it.
        if (initialized) return; System.loadLibrary("integrated_shared_object");
        if (JniUtil.init(dir.getAbsolutePath().getBytes(StandardCharsets.UTF_8), false, false) == 0) throw new IllegalStateException("Cannot initialize swipe engine");
        initialized = true;
    }

    public NativeSwipeEngine(File dir, List<String> languages) throws IOException {
        // Accepts one or two codes from {"en","fr"}. A duplicate such as ["en","en"] passes this
        // check.
        this.dir = dir; if (languages.isEmpty() || languages.size() > 2 || !Arrays.asList("en", "fr").containsAll(languages)) throw new IllegalArgumentException("Unsupported swipe languages"); initialize(dir);
        handle = Decoder.createCrankDispatcherNative(); if (handle == 0) throw new IllegalStateException("Cannot allocate decoder");
        try { byte[] create = read("create"), config = Wire.payload(create, 1); Wire selected = new Wire();
            // keep only the language profiles that were requested
            for (String language : languages) for (Wire.Field field : Wire.fields(config)) if (field.number == 1 && language.equals(new String(Wire.payload(field.bytes,1),StandardCharsets.UTF_8))) selected.bytes(1,field.bytes);
            // The new config puts the kept profiles first, then the old fields other than 1 and 3,
            // then field 3 holding the directory path.
            config = selected.raw(Wire.without(config,1,3)).text(3,dir.getAbsolutePath()).build();
            // The create message keeps its other fields, and its field 1 is replaced by the
            // rebuilt config.
            Decoder.createDecoderWithHandleNative(handle, new Wire().raw(Wire.without(create,1)).bytes(1,config).build());
            Decoder.setDecoderExperimentParamsWithHandleNative(handle, read("experiment")); Decoder.beginSessionWithHandleNative(handle, read("begin-session"));
            Decoder.setDecodeModeWithHandleNative(handle, read("mode")); Decoder.setRuntimeParamsWithHandleNative(handle, read("runtime"));
            Decoder.setDispatcherRuntimeParamsWithHandleNative(handle, read("dispatcher")); Decoder.setEngineRuntimeParamsWithHandleNative(handle, read("engine"));
            Decoder.setKeyboardLayoutWithHandleNative(handle, read("layout"));
            for (String language : languages) { String name = language.equals("en") ? "english" : "french"; File dict = new File(dir, language.equals("en") ? "main_en_us_d3.dict" : "main_fr_fr_d3.dict");
                // Fields 4, 5 and 6 of the model message are replaced with the dictionary path, 0
                // and the file length. `File.length` is 0 for a missing file.
                byte[] model = new Wire().raw(Wire.without(read("model-"+name),4,5,6)).text(4,dict.getAbsolutePath()).integer(5,0).integer(6,dict.length()).build();
                if (!Decoder.loadLanguageModelWithHandleNative(handle,new Wire().bytes(1,model).build())) throw new IllegalStateException("Cannot load "+language+" swipe model"); }
            // This runs only after every model has loaded. Any failure in the block releases the
            // handle before the exception is rethrown.
            if (!Decoder.tryInitializeWithHandleNative(handle, 0)) throw new IllegalStateException("Swipe models not ready");
        } catch (IOException | RuntimeException | LinkageError e) { close(); throw e; }
    }

    /**
     * Rereads the file on every call, so edits to it take effect on the next use.
     */
    private byte[] read(String name) throws IOException { return Files.readAllBytes(new File(dir,name+".pb").toPath()); }
    public synchronized void setBlockOffensive(boolean value) throws IOException {
        // Each call starts from the stored runtime message, so only field 4 of its field-1 message
        // differs from the file.
        if (blockOffensive != null && blockOffensive == value) return; byte[] original = read("runtime"), params = Wire.payload(original, 1);
        params = new Wire().raw(Wire.without(params,4)).integer(4,value?1:0).build();
        Decoder.setRuntimeParamsWithHandleNative(handle,new Wire().raw(Wire.without(original,1)).bytes(1,params).build()); blockOffensive = value;
    }
    public synchronized List<String> suggest(byte[] layout, String context, int[] x, int[] y, int[] time, int count, boolean finalMode) throws IOException {
        // Fewer than two points, or a `count` longer than any array, gives an empty list without a
        // native call.
        if (handle == 0) throw new IllegalStateException("Decoder closed"); if (count < 2 || count > x.length || count > y.length || count > time.length) return new ArrayList<>();
        // The layout is resent only when its bytes change. The clone keeps later changes by the
        // caller from matching the cache.
        if (!Arrays.equals(lastLayout, layout)) { Decoder.setKeyboardLayoutWithHandleNative(handle, layout); lastLayout = layout.clone(); } long now = System.currentTimeMillis();
        // The context message gets sequence n and the decode request gets n+1, and both carry the
        // same timestamp.
        byte[] ctx = new Wire().raw(Wire.without(read("context-001"),1,7)).text(1,context).bytes(7,metadata(++sequence, now)).build();
        Decoder.parseInputContextWithHandleNative(handle, ctx);
        byte[] req = new Wire().integer(1,10).bytes(2,touchInput(x,y,time,count,finalMode)).integer(6,0).bytes(7,metadata(++sequence, now))
            .integer(8,17).integer(9,0).integer(10,now).integer(11,7_200_000).integer(12,3_600_000).integer(14,0).build();
        return candidates(Decoder.decodeWithHandleNative(handle, req));
    }
    /**
     * Example: time {1000,1016,1040}, count 3, finalMode true gives types 0,2,1 and times 0,16,40.
     * With finalMode false, the last type is 2. A time earlier than the first is clamped to 0, and
     * the subtraction is done in long so it cannot overflow.
     */
    static byte[] touchInput(int[] x,int[] y,int[] time,int count,boolean finalMode) {
        // times are made relative to the first point
        Wire touch = new Wire(); for (int i = 0; i < count; i++) { long t = Math.max(0,time[i]-(long)time[0]); int type=i==0?0:(finalMode&&i==count-1)?1:2;
            touch.bytes(1,new Wire().integer(1,type).integer(2,0).floating(3,x[i]).floating(4,y[i]).integer(5,t).integer(25,t).build()); }
        return touch.integer(2,1).build();
    }
    private static byte[] metadata(long n,long now) { return new Wire().integer(1,0).integer(2,10_000).integer(3,n).integer(9,0).integer(10,now).build(); }
    /**
     * The response's field 2 leads to field 3, which holds the result message.
     */
    public static List<String> candidates(byte[] response) { LinkedHashSet<String> values = new LinkedHashSet<>(); byte[] payload = Wire.payload(Wire.payload(response,2),3);
        // The word taken from field 2 of field 9 is inserted first, so it leads the list.
        String auto = new String(Wire.payload(Wire.payload(payload,9),2),StandardCharsets.UTF_8); if (!auto.isEmpty()) values.add(auto);
        // The set keeps insertion order and drops repeats, and fields that are absent give empty
        // strings, which are skipped.
        for (Wire.Field field : Wire.fields(payload)) if (field.number == 1 && field.type == 2) { String word = new String(Wire.payload(field.bytes,2),StandardCharsets.UTF_8); if (!word.isEmpty()) values.add(word); }
        return new ArrayList<>(values);
    }
    /**
     * Can be called more than once, because the handle is released only while it is nonzero.
     */
    @Override public synchronized void close() { if (handle != 0) { Decoder.releaseCrankDispatcherNative(handle); handle = 0; } }
}
