// Stand-in for a runtime that no registry serves, written from this app's calls.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/** Wraps any object; a class stands for its static members. Nested classes are named with dots. */
public class JavaObject extends AbsObjectWrapper<Object> {
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(ClassUtils.getClass(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] params) throws Exception {
        setObject(ConstructorUtils.invokeConstructor(ClassUtils.getClass(className), params));
        return this;
    }

    public Object GetField(String name) throws IllegalAccessException {
        Object o = getObject();
        return o instanceof Class ? FieldUtils.readStaticField((Class<?>) o, name) : FieldUtils.readField(o, name);
    }

    public Object RunMethod(String name, Object[] params) throws Exception {
        Object o = getObject();
        return o instanceof Class ? MethodUtils.invokeStaticMethod((Class<?>) o, name, params) : MethodUtils.invokeMethod(o, name, params);
    }

    public JavaObject RunMethodJO(String name, Object[] params) throws Exception {
        return (JavaObject) ConvertToWrapper(new JavaObject(), RunMethod(name, params));
    }
}
