/*
 * Immutable wrapper for a single float scale, with value equality.
 */
package app.family.model;

public final class Parameter {
    private final float scale;

  public Parameter(float scale) {
    this.scale = scale;
  }

    public final float getScale() {
        return this.scale;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Parameter) {
                Parameter other = (Parameter) obj;

                // Unlike ==, Float.compare treats NaN as equal to NaN and 0.0f as unequal to
                // -0.0f. floatToIntBits in hashCode keeps the hash consistent with that rule.
                if (Float.compare(this.scale, other.scale) == 0) {


                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        return Float.floatToIntBits(this.scale);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Parameter(scale=").append(this.scale).append(")").toString();
    }
}
