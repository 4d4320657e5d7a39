/*
 * Hosts the client form fragment in the content area and adds an options menu whose password entry
 * opens CambioPassword.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Start screen: shows the client form, and its menu opens the password change.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that already exists, so adding
        // it only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Fr_alta_cliente()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cambiar_password) {
            startActivity(new Intent(this, CambioPassword.class));
            return true;
        }
        // Every other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
