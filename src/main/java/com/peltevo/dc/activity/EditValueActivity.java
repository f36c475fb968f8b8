/*
 * Fills an EditText from the launching intent and, from the menu, returns the trimmed text or
 * closes without a result.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.peltevo.dc.R;

/**
 * Edits one text value (page 32): extras "title" and "value" in; on complete the edited text goes
 * back as extra "value" with RESULT_OK.
 */
public class EditValueActivity extends ExActivity {

    private EditText etValue;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_edit_value;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setToolbarTitle(getIntent().getStringExtra("title"));
        etValue = findViewById(R.id.etValue);
        String value = getIntent().getStringExtra("value");
        if (value != null) {
            etValue.setText(value);
            // The cursor goes after the last character, so typing appends to the old value.
            etValue.setSelection(value.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.complete:
                // Leading and trailing spaces are dropped, so "  ab " comes back as "ab".
                setResult(RESULT_OK, new Intent().putExtra("value", etValue.getText().toString().trim()));
                finish();
                return true;
            case android.R.id.home:
                // Closing without setResult leaves the caller with RESULT_CANCELED and no value.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
