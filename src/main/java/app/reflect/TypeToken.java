/*
 * Captures a generic type at runtime, either from the type argument of an anonymous direct
 * subclass or from a given Type, and canonicalizes it with Gson's $Gson$Types. Each constructor
 * computes the raw class and hash once, and equals, hashCode and toString all work from that
 * canonical type.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    public final Type rawType;
    public final Class<? super T> rawClass;
    public final int hash;

    public TypeToken() {
        // For new TypeToken<List<String>>() {}, the generic superclass is TypeToken<List<String>>,
        // so argument 0 is List<String> and rawClass becomes List.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            ParameterizedType parametrizedSuperClass = (ParameterizedType)superClass;
            if (parametrizedSuperClass.getRawType() == TypeToken.class) {
                this.rawType = $Gson$Types.canonicalize(parametrizedSuperClass.getActualTypeArguments()[0]);
                this.rawClass = (Class<? super T>)$Gson$Types.getRawType(this.rawType);
                this.hash = this.rawType.hashCode();
                return;
            }
        } else if (superClass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        
        // Reached for indirect subclasses, whose generic superclass is some class other than
        // TypeToken, parameterized or not.
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public TypeToken(Type type) {
        // getClass throws NullPointerException on null, so a null type fails before canonicalize
        // runs.
        type.getClass(); // null check
        this.rawType = $Gson$Types.canonicalize(type);
        this.rawClass = (Class<? super T>)$Gson$Types.getRawType(this.rawType);
        this.hash = this.rawType.hashCode();
    }
    
    @Override
    public final boolean equals(Object o) {
        if (o instanceof TypeToken) {
            Type otherType = ((TypeToken<?>)o).rawType;
            return $Gson$Types.equals(this.rawType, otherType);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        return this.hash;
    }
    
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.rawType);
    }

}
