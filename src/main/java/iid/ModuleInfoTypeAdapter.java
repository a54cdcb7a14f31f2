package iid;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.iid.Registrar;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import e9.v_2;

import f9.a_2;

import java.io.IOException;

import q9.d_2;

import y8.u_2;

/**
 * The class has no fields, so the five instances behave identically; each only serves a different
 * interface role.
 */
public final class ModuleInfoTypeAdapter implements y8.f_2, ObjectConstructor, a_2.a_3, z6.c_2, x4.e, ua.g_2.a_2, w1.a_2 {

    public static final ModuleInfoTypeAdapter INSTANCE_D = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_E = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_F = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_G = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_H = new ModuleInfoTypeAdapter();

    @Override
    public void l() {}

    @Override
    public String e(Context context) {
        String installerPackageName = context
                .getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        return installerPackageName != null
                ? FirebaseCommonRegistrar.a(installerPackageName)
                : "";
    }

    @Override
    public Object then(z6.l_2 task) {
        Object status = ja.i.b;
        return 403;
    }

    @Override
    public Object f(u_2 container) {
        return Registrar._lambda$getComponents$1$Registrar(container);
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap();
    }

    @Override
    public Object apply(Object obj) {
        return ((String) obj).getBytes();
    }

    @Override
    public Object d(JsonReader reader) throws IOException {
        d_2 type = a_2.a;

        e9.m_2.a_2 builder = new e9.m_2.a_2();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            switch (name) {
                case "baseAddress":
                    builder.a = reader.nextLong();
                    break;
                case "size":
                    builder.b = reader.nextLong();
                    break;
                case "name":
                    String str = reader.nextString();
                    if (str == null) {
                        throw new NullPointerException("Null name");
                    }
                    builder.c = str;
                    break;
                case "uuid":
                    // Flag 2 is Base64.NO_WRAP. The decoded bytes become a string in the charset
                    // held by v_2.a.
                    byte[] bytes = Base64.decode(reader.nextString(), 2);
                    builder.d = new String(bytes, v_2.a);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return builder.a();
    }
}
