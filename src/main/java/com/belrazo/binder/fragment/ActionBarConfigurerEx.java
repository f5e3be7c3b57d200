package com.belrazo.binder.fragment;

public interface ActionBarConfigurerEx extends ActionBarConfigurer {
}
