/*
 * Activity whose onCreate runs the base setup and then an initViews step that does nothing; no
 * layout is set.
 */
package com.talletia.moa.activity;

import android.os.Bundle;

public class CompanyEditActivity extends BaseActivity{
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    private void initViews(){
    }
    
    
}
