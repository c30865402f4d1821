package unnamed;

/** A corner size for material shapes. */
public interface CornerSize extends com.google.android.material.shape.CornerSize {
}
