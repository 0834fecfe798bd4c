/*
 * Value object holding a key size and a key variant; two instances are equal when both match, and
 * the hash also depends on this class.
 */
package unnamed;

import java.util.Objects;

public final class AesGcmSivParameters extends CipherParameters {

    public final int keySize;

    public final KeyVariant variant;

    public AesGcmSivParameters(int keySize, KeyVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AesGcmSivParameters)) {
            return false;
        }
        AesGcmSivParameters that = (AesGcmSivParameters) other;
        return that.keySize == keySize && that.variant == variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(AesGcmSivParameters.class, keySize, variant);
    }

    @Override
    public final String toString() {
        // The text shows the variant and the key size in bytes.
        return SharedUtils.finishString(new StringBuilder("AesGcmSiv Parameters (variant: ").append(variant).append(", "), keySize, "-byte key)");
    }
}
