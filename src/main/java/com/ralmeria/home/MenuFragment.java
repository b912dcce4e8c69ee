/*
 * Tab fragment that inflates the menu_fragment layout, keeps its root in mViewMain, runs
 * initalization and returns that root as the fragment's view.
 */
package com.ralmeria.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeria.R;

public class MenuFragment extends BaseTabFragment { 
        private View mViewMain;
        
        
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
      
      }
    
    
    @Override
        public View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
                            
                            
                      // With a null parent the layout is inflated detached, so the container's
                      // layout parameters are not applied to the root.
                      mViewMain = inflater.inflate(R.layout.menu_fragment, null);
                  
                  initalization();
                return mViewMain;
                
                }
    
   
        private void initalization() {
                }

    
}
