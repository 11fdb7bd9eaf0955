/*
 * Behaves exactly like KiyakuActivity; its onCreate only calls the parent's.
 */
package jp.obririx.epjCastlevania1;

import android.os.Bundle;

public class KiyakuActivity_Transparent extends KiyakuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
