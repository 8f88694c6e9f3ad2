/**
 * Declares the exported API packages and opens two internal packages only to named compiler and
 * locator modules. It sets up service loading: it looks up language, instrument, runtime-access,
 * locator, file-type-detection, layout and library-export providers, and provides its own
 * implementation of four services. The transitive requirement gives any module that reads this one
 * the SDK types as well.
 */
module org.graalvm.truffle {
    exports com.oracle.truffle.api.debug;
    // A static requirement: java.desktop must be present at compile time but is optional at run
    // time.
    requires static java.desktop;
    requires java.logging;
    requires java.management;
    requires java.sql;
    requires jdk.management;
    requires jdk.unsupported;
    requires transitive org.graalvm.sdk;
    exports com.oracle.truffle.api;
    exports com.oracle.truffle.api.nodes;
    exports com.oracle.truffle.api.utilities;
    uses com.oracle.truffle.api.TruffleLanguage.Provider;
    exports com.oracle.truffle.api.frame;
    exports com.oracle.truffle.api.instrumentation;
    uses com.oracle.truffle.api.instrumentation.TruffleInstrument.Provider;
    exports com.oracle.truffle.api.dsl;
    // A qualified export: only the listed modules can read this package.
    exports com.oracle.truffle.api.impl to jdk.internal.vm.compiler, org.graalvm.locator;
    exports com.oracle.truffle.api.source;
    uses com.oracle.truffle.api.impl.TruffleLocator;
    uses com.oracle.truffle.api.TruffleRuntimeAccess;
    exports com.oracle.truffle.api.interop;
    uses java.nio.file.spi.FileTypeDetector;
    exports com.oracle.truffle.api.profiles;
    uses com.oracle.truffle.api.library.DefaultExportProvider;
    uses com.oracle.truffle.api.library.EagerExportProvider;
    // Registers the debugger as an instrument provider, so a ServiceLoader over
    // TruffleInstrument.Provider finds it together with providers from other modules.
    provides com.oracle.truffle.api.instrumentation.TruffleInstrument.Provider with com.oracle.truffle.api.debug.impl.DebuggerInstrumentProvider;
    provides com.oracle.truffle.api.library.DefaultExportProvider with com.oracle.truffle.object.DynamicObjectLibraryImplGen.DynamicObjectLibraryProvider;
    provides com.oracle.truffle.api.object.LayoutFactory with com.oracle.truffle.object.CoreLayoutFactory;
    provides org.graalvm.polyglot.impl.AbstractPolyglotImpl with com.oracle.truffle.polyglot.PolyglotImpl;
    exports com.oracle.truffle.api.library;
    exports com.oracle.truffle.api.object;
    exports com.oracle.truffle.object to com.oracle.graal.graal_enterprise, jdk.internal.vm.compiler;
    exports com.oracle.truffle.api.strings;
    exports com.oracle.truffle.api.staticobject;
    uses com.oracle.truffle.api.object.LayoutFactory;
    exports com.oracle.truffle.api.exception;
    exports com.oracle.truffle.api.memory;
    exports com.oracle.truffle.api.io;

}
