/*
 * Builds a debug string for any object by reading its declared fields through reflection, and
 * subclasses inherit a toString that uses it.
 */
package by.melvono.core.jsonrpc;

import java.lang.reflect.Field;

public class ExternalObject {

    public static String ToString(Object object){
        Class<?> clazz = object.getClass();
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append("[");
        mStringBuffer.append(clazz.getSimpleName());
        mStringBuffer.append(">");
        final Field mFilds[] = clazz.getDeclaredFields();
        System.out.println("mFilds len:"+mFilds.length);
        for (Field mField : mFilds) {
            try {
                // Marks each field |+| if it was already accessible and |-| otherwise. A field
                // that fails to read adds nothing and only prints a stack trace, and fields
                // inherited from superclasses are not listed.
                boolean isA=mField.isAccessible();
                mField.setAccessible(true);
                mStringBuffer.append((isA?"|+| ":"|-| ")+mField.getName() + ":" + mField.get(object)+" ");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        mStringBuffer.append("]");
        return mStringBuffer.toString();
    }
    @Override
    public String toString() {
       return ToString(this);
    }
}
