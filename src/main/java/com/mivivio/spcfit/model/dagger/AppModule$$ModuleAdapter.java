package com.mivivio.spcfit.model.dagger;

import android.content.Context;

import com.mivivio.spcfit.model.DataManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * A manager of modules and is responsible for provisioning instances of {@code com.mivivio.spcfit.model.dagger.AppModule}.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  private static final String[] INJECTS = {  };

  private static final Class<?>[] STATIC_INJECTIONS = {  };

  private static final Class<?>[] INCLUDES = {  };

  public AppModule$$ModuleAdapter() {
    // The flags in order are overrides, complete and library, as on AppModule.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, AppModule module) {
    bindings.contributeProvidesBinding("@com.mivivio.spcfit.model.dagger.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.mivivio.spcfit.model.DataManager", new ProvideDataManagerProvidesAdapter(module));
  }

  /**
   * A {@code Binding<android.content.Context>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<android.content.Context>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      super("@com.mivivio.spcfit.model.dagger.ForApplication()/android.content.Context", NOT_SINGLETON, "com.mivivio.spcfit.model.dagger.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@code Binding<com.mivivio.spcfit.model.DataManager>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<com.mivivio.spcfit.model.DataManager>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideDataManagerProvidesAdapter extends ProvidesBinding<DataManager> {
    private final AppModule module;
    private Binding<Context> context;

    public ProvideDataManagerProvidesAdapter(AppModule module) {
      super("com.mivivio.spcfit.model.DataManager", IS_SINGLETON, "com.mivivio.spcfit.model.dagger.AppModule", "provideDataManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@com.mivivio.spcfit.model.dagger.ForApplication()/android.content.Context", AppModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public DataManager get() {
      return module.provideDataManager(context.get());
    }
  }
}
