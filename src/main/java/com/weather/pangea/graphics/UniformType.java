/*
 * Each uniform type maps to an integer id supplied by native code. Shader.addUniformAttribute
 * passes that id to the native shader.
 */
package com.weather.pangea.graphics;

import java.util.EnumMap;
import java.util.Map;

public enum UniformType {
    ONE_INTEGER, ONE_FLOAT, FOUR_FLOAT_VECTOR;
    static {
        LibraryLoader.loadLibrary();
    }

    static native int getFourFloatVectorUniformType();

    static native int getOneFloatUniformType();

    static native int getOneIntegerUniformType();

    int getUniformId() {
        return StaticData.uniformIdMap.get(this);
    }

    /**
     * The map is filled on the first getUniformId call, after the native library is loaded. Until
     * then, no native getter runs.
     */
    private static final class StaticData {
        static final Map<UniformType, Integer> uniformIdMap = new EnumMap<UniformType, Integer>(UniformType.class);

        static {
            uniformIdMap.put(UniformType.ONE_INTEGER, getOneIntegerUniformType());
            uniformIdMap.put(UniformType.ONE_FLOAT, getOneFloatUniformType());
            uniformIdMap.put(UniformType.FOUR_FLOAT_VECTOR, getFourFloatVectorUniformType());
        }
    }
}
