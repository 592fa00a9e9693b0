package e.a;

/** Provides a value; d.a.a_2 wraps one to cache what it gives. */
public interface a_2 {

    Object a();
}
