/*
 * Custom RelativeLayout showing a vehicle plate and a label, with text sizes, texts, spacing and
 * label visibility read from XML attributes. All four constructors funnel into init, which
 * inflates the child views that the accessors later look up by id. setPlateVal strips whitespace
 * and then tries a letters-then-digits pattern, then a pattern ending in six digits. On a match it
 * shows the two parts separated by two spaces, and otherwise it shows the unspaced text.
 */
package tpc.mobile.t2parking.plateview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlateView extends RelativeLayout {

    /**
     * Inflates the layout with every attribute at its default, so the plate is empty until
     * setPlateVal is called.
     */
    public PlateView(Context context) {
        super(context);
        init(context, null);
    }

    public PlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children directly, which is what
        // lets getPlateVal and getPlateLbl find them by id.
        View view = inflate(context, R.layout.plate_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlateWidget, 0, 0);

        // These two spacing values are applied as margins only inside the isInEditMode branches
        // below.
        int plateReduceSpace = a.getDimensionPixelSize(R.styleable.PlateWidget_appPlateReduceSpace, 0);
        int lblReduceSpace = a.getDimensionPixelSize(R.styleable.PlateWidget_appPlateLblReduceSpace, 0);
        boolean lblVisible = a.getBoolean(R.styleable.PlateWidget_appPlateLblVisible, true);

        //Initialize plate value
        TextView vPlate = (TextView) view.findViewById(R.id.plateVal);
        // Sizes are read as raw pixels and applied with COMPLEX_UNIT_PX so density scaling is not
        // applied twice; the fallback is 20 px.
        vPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                a.getDimensionPixelSize(R.styleable.PlateWidget_appPlateTextSize, 20));

        // Null when the attribute is absent; the plate is then left empty and not formatted.
        String plateOriginal = a.getString(R.styleable.PlateWidget_appPlate);
        // The raw text is set first; when it is present, it is overwritten right away by the
        // formatted form.
        vPlate.setText(plateOriginal);  //For edition
        if (plateOriginal != null)
            setPlateVal(vPlate, plateOriginal);

        vPlate.setAllCaps(true);
        // Layout params change only in the editor preview, which centres the plate and applies the
        // reduced top and bottom margins.
        if (isInEditMode()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vPlate.getLayoutParams();
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.topMargin = plateReduceSpace;
            layoutParams.bottomMargin = plateReduceSpace;
            vPlate.invalidate();
        }

        //Inicializa etiqueta
        TextView vEtiqueta = getPlateLbl();
        vEtiqueta.setText(a.getString(R.styleable.PlateWidget_appPlateLbl));
        vEtiqueta.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                a.getDimensionPixelSize(R.styleable.PlateWidget_appPlateLblTextSize, 20));
        // GONE rather than INVISIBLE, so a hidden label takes no space in the layout.
        vEtiqueta.setVisibility(lblVisible ? VISIBLE : GONE);

        vEtiqueta.setAllCaps(true);
        if (isInEditMode()) {
            // In the editor preview the label is drawn in the default bold typeface.
            vEtiqueta.setTypeface(Typeface.DEFAULT_BOLD, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vEtiqueta.getLayoutParams();
            layoutParams.topMargin = lblReduceSpace;
            vEtiqueta.invalidate();
        }

        setBackgroundResource(R.drawable.plate_bg);

        // The TypedArray must be recycled after its last read, and every attribute is read above
        // this line.
        a.recycle();
    }

    public TextView getPlateVal(){
        return (TextView) findViewById(R.id.plateVal);
    }

    public TextView getPlateLbl(){
        return (TextView) findViewById(R.id.plateLbl);
    }

    /**
     * Formats into the plate TextView found by id, so init must already have inflated the layout.
     */
    public void setPlateVal(String original){
        setPlateVal(getPlateVal(), original);

    }

    private void setPlateVal(TextView textView, String original){
        // Removing all whitespace first means group 2 of both patterns is always empty; for
        // example, "ABC 1234" becomes "ABC1234".
        String plateNoSpaces = original.replaceAll("\\s", "");
        String PATTERN_NEW_UY = "^([[A-Z][a-z]]*)(\\s*)(\\d*)$";
        String PATTERN_MALDONADO_OLD = "^(\\w*)(\\s*)(\\d{6})$";
        Pattern pattern;
        Matcher matcher;
        //primero tratamos el formato nuevo (letras seguidas de numeros)
        pattern = Pattern.compile(PATTERN_NEW_UY);
        matcher = pattern.matcher(plateNoSpaces);
        if (matcher.find()){
            String chars = matcher.group(1);
            String nums = matcher.group(3);
            // Used in any Locale because it has international numbers
            String plate = String.format("%s  %s", chars, nums);
            textView.setText(plate);
        } else {
            //verificamos el antiguo formato de maldonado
            pattern = Pattern.compile(PATTERN_MALDONADO_OLD);
            matcher = pattern.matcher(plateNoSpaces);
            if (matcher.find()){
                String chars = matcher.group(1);
                String nums = matcher.group(3);
                String plate = String.format("%s  %s", chars, nums);
                textView.setText(plate);
            } else {
                //algun error no consideramos el original
                textView.setText(plateNoSpaces);
            }
        }
    }
}
