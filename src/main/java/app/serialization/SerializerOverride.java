package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlinx.serialization.KSerializer;

// names the serializer class for the annotated element
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializerOverride {
    /**
     * If not given, this is the KSerializer interface itself rather than a concrete serializer.
     */
    Class with() default KSerializer.class;
}
