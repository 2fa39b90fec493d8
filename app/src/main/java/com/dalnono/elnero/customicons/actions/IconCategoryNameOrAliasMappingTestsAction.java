/*
 * Diagnostic action that walks the default icon registry and prints to standard output two kinds
 * of problem: icons whose name or alias fails the patterns from IconNameController, and pairs of
 * lookups that should give the same image but do not. actionPerformed runs the alias test and then
 * the name test, and both feed diffCombinations, which expands one lookup pair into 24 category
 * and case variants. Each variant goes to diffImageCheck, which loads both images through
 * callbacks that share two small arrays, and isSameIcon compares pixels only after both sides have
 * arrived. Nothing is returned or asserted; mismatches are only printed.
 */
package com.dalnono.elnero.customicons.actions;

import com.dalnono.elnero.customicons.manage.IconNameController;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class IconCategoryNameOrAliasMappingTestsAction extends SystemAction {

    
    
    

    @Override
    public String getName() {
        return "IconCategoryNameOrAliasMapping Tests";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        //disable the slowness detector while the tests run
        SlownessDetector.setEnabled(false);
        // The alias test runs before the plain name test. The two are independent of each other
        // and only add printed lines.
        testCategoryNameVsAliasMappings();
        testCategoryNameMappings();
    }
    
    
    
    /**
     * Checks every icon of every category in three ways. Its name must fully match the name
     * pattern, and each alias must fully match the alias pattern. Each alias must also load the
     * same image as itself in all case variants, and the same image as the icon's own name.
     */
    private void testCategoryNameVsAliasMappings() {
        final String testCase = "testCategoryNameVsAliasMappings";
        IconRegistry registry = IconRegistry.getDefault();
        
        // Each mapped element is the list returned by getIcons for one category.
        List<RegistryIcon> icons = registry.getCategories().stream()
                .map(registry::getIcons)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    
        // The name pattern is compiled from its string form, while the alias pattern comes
        // ready-made. Both are used with matches(), so the whole string must fit.
        final Pattern namePattern = Pattern.compile(IconNameController.getNamePatternString());
        final Pattern aliasPattern = IconNameController.getAliasPattern();
        
        
        for (RegistryIcon icon : icons) {
                Matcher nameMatcher = namePattern.matcher(icon.getName());
                
                if (!nameMatcher.matches())
                    System.out.println("  " + testCase + " --> " + icon.getCategory() + "/" + icon.getName() + " != a-zA-z _");
                
                for (String iconAlias : icon.getAliases()) {
                    // Comparing the alias with itself tests that alias lookups do not depend on
                    // letter case or on the category being given. The next call tests that the
                    // alias and the real name load one image.
                    diffCombinations(testCase, registry, icon.getCategory(), iconAlias, 
                                                         icon.getCategory(), iconAlias);

                    diffCombinations(testCase, registry, icon.getCategory(), iconAlias, 
                                                         icon.getCategory(), icon.getName());

                    Matcher aliasMatcher = aliasPattern.matcher(iconAlias);
                    if (!aliasMatcher.matches())
                        System.out.println("  " + testCase + " --> " + icon.getCategory() + "/" + iconAlias + " (" + icon.getName() + ") != UTF8 .,-'()[]");
                }
        }
    }   
    
    
    /**
     * Compares each category/name pair from getIconNames with case variants of itself. A name
     * lookup that depends on letter case, or on the category being given, shows up as a printed
     * mismatch.
     */
    private void testCategoryNameMappings() {
        final String testCase = "testCategoryNameMappings";
        IconRegistry registry = IconRegistry.getDefault();

        for (String iconCategory : registry.getCategories()) {
            for (String iconName : registry.getIconNames(iconCategory)) {
                diffCombinations(testCase, registry, iconCategory, iconName, iconCategory, iconName);
            }    
        }
    }
    
    
    
    /**
     * The left side stays iconName1, with a null category in the first four checks and
     * iconCategory1 afterwards. The right side varies its category (null, as given, lower, upper,
     * capitalizeFully) crossed with its name (as given, lower, upper, capitalizeFully), giving 24
     * checks. For example, category "Arrows" with name "left" is compared against null/"LEFT" and
     * "ARROWS"/"left".
     */
    private void diffCombinations(String testCase,
                                  IconRegistry registry,
                                  String iconCategory1, String iconName1, 
                                  String iconCategory2, String iconName2) {

        // These four give no category on either side, so they test name-only lookup against itself
        // in its case variants.
        diffImageCheck(testCase, registry, null, iconName1, 
                                           null, iconName2);
        diffImageCheck(testCase, registry, null, iconName1, 
                                           null, iconName2.toLowerCase());
        diffImageCheck(testCase, registry, null, iconName1, 
                                           null, iconName2.toUpperCase());
        diffImageCheck(testCase, registry, null, iconName1, 
                                           null, StringUtilities.capitalizeFully(iconName2));
        
        // From here on the left side carries the category, so an icon looked up with its category
        // must match the same icon looked up without one.
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           null, iconName2);
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           null, iconName2.toLowerCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           null, iconName2.toUpperCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           null, StringUtilities.capitalizeFully(iconName2));

        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2, iconName2);
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2, iconName2.toLowerCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2, iconName2.toUpperCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2, StringUtilities.capitalizeFully(iconName2));

        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toLowerCase(), iconName2);
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toLowerCase(), iconName2.toLowerCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toLowerCase(), iconName2.toUpperCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toLowerCase(), StringUtilities.capitalizeFully(iconName2));

        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toUpperCase(), iconName2);
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toUpperCase(), iconName2.toLowerCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toUpperCase(), iconName2.toUpperCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           iconCategory2.toUpperCase(), StringUtilities.capitalizeFully(iconName2));
        
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           StringUtilities.capitalizeFully(iconCategory2), iconName2);
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           StringUtilities.capitalizeFully(iconCategory2), iconName2.toLowerCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           StringUtilities.capitalizeFully(iconCategory2), iconName2.toUpperCase());
        diffImageCheck(testCase, registry, iconCategory1, iconName1, 
                                           StringUtilities.capitalizeFully(iconCategory2), StringUtilities.capitalizeFully(iconName2));
                    }




    
    /**
     * Starts two loads, and each callback stores its image and flag in the shared arrays before
     * calling isSameIcon. That call returns true while the other side is still unset, so only
     * whichever callback arrives second compares the images and may print a mismatch.
     */
    private static void diffImageCheck(final String testCase,
                                       final IconRegistry registry,
                                       final String category1, final String name1,
                                       final String category2, final String name2) {
        
        // These are arrays rather than locals because the anonymous callbacks can only capture
        // effectively final variables, yet they must write these slots.
        final Image[] img = new Image[] {null, null};
        final Boolean[] imgSet = new Boolean[] {false, false};
        
        ImageCallback cb1 = new ImageCallback() {
                                    @Override
                                    public void imageReady(Image image) {
                                        img[0] = image;
                                        imgSet[0] = true;
                                        if (!isSameIcon(img[0], imgSet[0], img[1], imgSet[1]))
                                            System.out.println("  " + testCase + " --> " + category1 + "/" + name1 + " != " 
                                                                    + category2 + "/" + name2);
                                    }

                                    // A failed load only prints its trace. Its flag stays false,
                                    // so isSameIcon keeps returning true and no mismatch line is
                                    // printed for this pair.
                                    @Override
                                    public void imageFailed(Exception ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                };


        ImageCallback cb2 = new ImageCallback() {
                                    @Override
                                    public void imageReady(Image image) {
                                        img[1] = image;
                                        imgSet[1] = true;
                                        if (!isSameIcon(img[0], imgSet[0], img[1], imgSet[1])) {
                                            System.out.println("  " + testCase + " --> " + category1 + "/" + name1 + " != " 
                                                                    + category2 + "/" + name2);
                                        }
                                    }

                                    @Override
                                    public void imageFailed(Exception ex) {
                                        Exceptions.printStackTrace(ex);
                                    }
                                };                  


        // load both images; the comparison happens once both callbacks have delivered
        registry.loadImage(category1, name1, IconSize.TINY, cb1);
        // If loadImage calls back synchronously, cb1 fires first and sees slot 1 unset, so the
        // comparison happens in cb2.
        registry.loadImage(category2, name2, IconSize.TINY, cb2);
    }   
    
    
    
    
    /**
     * Once both flags are set, a null image on either side counts as different. Otherwise both
     * images are converted to BufferedImage and compared with ImageUtils.equals.
     */
    private static boolean isSameIcon(final Image img1, final boolean img1Set, 
                                      final Image img2, final boolean img2Set) {
        
        if (img1Set == false || img2Set == false)
            return true;
        
        if (img1 == null || img2 == null)
            return false;
        
        BufferedImage bIcon1 = ImageUtils.createBufferedImage(img1);
        BufferedImage bIcon2 = ImageUtils.createBufferedImage(img2);
        
        if (!ImageUtils.equals(bIcon1, bIcon2))
            return false;
        
        return true;
    }
}
