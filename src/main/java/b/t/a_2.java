package b.t;

import android.os.Parcelable;

import java.lang.reflect.Method;

/**
 * Reads and writes versioned fields; b_2 frames them in a Parcel. The maps cache the reflective
 * read and write methods and the parcelizer classes.
 */
public abstract class a_2 {

    public final b.e.a_2<String, Method> a;

    public final b.e.a_2<String, Method> b;

    public final b.e.a_2<String, Class> c_4;

    public a_2(b.e.a_2<String, Method> readMethodMap, b.e.a_2<String, Method> writeMethodMap,
               b.e.a_2<String, Class> parcelizerMap) {
        a = readMethodMap;
        b = writeMethodMap;
        c_4 = parcelizerMap;
    }

    public abstract void a();

    public abstract a_2 b();

    public abstract boolean f();

    public abstract byte[] g();

    public abstract CharSequence h();

    public abstract boolean i(int fieldId);

    public abstract int j();

    public abstract <T extends Parcelable> T l();

    public abstract String n();

    public abstract void p(int fieldId);

    public abstract void q(boolean value);

    public abstract void r(byte[] value);

    public abstract void s(CharSequence value);

    public abstract void t(int value);

    public abstract void u(Parcelable value);

    public abstract void v(String value);
}
