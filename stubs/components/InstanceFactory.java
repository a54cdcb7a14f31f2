// Stand-in for Firebase's ComponentFactory (com.google.firebase:firebase-components, served by no
// public registry; named here under the package the app's shrunken code gives it).
package components;

public interface InstanceFactory {
    Object create(DependencyContainer container);
}
