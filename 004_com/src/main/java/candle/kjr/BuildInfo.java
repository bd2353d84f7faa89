/*
 * Reports fixed version and build metadata. During class initialization it takes the release and
 * fix pack from the comma-separated string W and splits a short build ID into prefix, year,
 * day-of-year and suffix. The static getters return these values or constants, and main prints
 * them as a labelled report, a single value, or key=value property lines, chosen by its first
 * argument.
 */
package candle.kjr;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class BuildInfo{
   private static final String W="ant/templates/BuildInfo.java, java_common, tms630fp1, d3075a";
   private static String CMVC_RLS=""; 
   private static String FIX_PACK="";
   static{
      // the third comma-separated token of W is the release; a fix pack follows "fp"
      StringTokenizer st=new StringTokenizer(W,",");
      // If W has fewer than three tokens the exception is swallowed and CMVC_RLS stays empty,
      // while the finally block still runs and finds no fix pack. For the current W the third
      // token trims to "tms630fp1".
      try{
         st.nextToken();
         st.nextToken();
         CMVC_RLS=st.nextToken().trim();
      }catch(NoSuchElementException e){
      }finally{
         final String fpstr="fp";
         // indexOf takes the first "fp", so "tms630fp1" gives position 6 and FIX_PACK becomes "1".
         // A release without "fp" leaves FIX_PACK empty.
         final int spos=CMVC_RLS.indexOf(fpstr);
         if(spos!=-1)
            FIX_PACK=CMVC_RLS.substring(spos+fpstr.length()).trim();
      }
   }
    /**
     * The fields derived below read up to index 5, so the ID must keep at least six chars or class
     * initialization fails. With "d3133a" they give ID "3133a", prefix "d", year "3", julian "133"
     * and suffix "a".
     */
    private static final String BUILD_ID_FULL;
    static{
       // shorten a 7-char ID by removing pos-1
       String s="d3133a";
       // The current value has six chars and is kept as is. A seven-char value would lose its
       // index-1 char, e.g. "dX3133a" becomes "d3133a".
       BUILD_ID_FULL = s.length()==7? s.charAt(0) + s.substring(2) : s;
    }
    // the id without its first char
    private static final String BUILD_ID = BUILD_ID_FULL.substring(1);
    // set the first char of the id
    private static final String BUILD_PFX = String.valueOf(BUILD_ID_FULL.charAt(0));  
    // set the second char of the id (year)    
    private static final String BUILD_YR = String.valueOf(BUILD_ID_FULL.charAt(1)); 
    // set the 6th char of the id (suffix)   
    private static final String BUILD_SFX = String.valueOf(BUILD_ID_FULL.charAt(5));   
    // set the julian of the id (ie. day of the year of the build date)
    private static final String BUILD_JULIAN = BUILD_ID_FULL.substring(2,5); 
      
    private static final String COPYRIGHT="Licensed Materials-Property of Example Corp\n" +
    "5724-C04\n" +
    "Copyright Example Corp 1998,2013 All Rights Reserved\n" +
    "US Govt Users Restricted Rights-Use,duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract w/Example Corp";

    /**
     * Caches the Class object for this class; main fills it the first time it prints the code
     * location.
     */
    static Class buildInfoClass;

    

/**
     * @return String
     */
    public static final String getProduct(){

        return "Tivoli Enterprise Portal";

    } 

    /**
     * @return int
     */
    public static final int getV(){

        return 6;

    } 

    /**
     * @return int
     */
    public static final int getR(){

        return 30;

    } 

    /**
     * @return int
     */
    public static final int getM(){

        return 0;

    } 

    /**
     * @return int
     */
    public static final int getPatch(){

        return 0;

    } 

    /**
     * @return String
     */
    public static final String getFixPack(){

        // Empty when the release has no "fp" marker or W could not be parsed.
        return FIX_PACK;

    } 

    /**
     * @return String
     */
    public static final String getBuildDate(){

        return "06/25/2013 09:12"; 

    } 

        
    /**
     * @return String
     */
    public static final String getBuildID(){                  
        return BUILD_ID;                
    } 
    
    /**
     * @return String
     */
    public static final String getFullBuildID(){
        return BUILD_ID_FULL;                                                                              
    }
    
    public static final String getBuildPrefix() {
        return BUILD_PFX; 
    }
    public static final String getBuildSuffix() {
        return BUILD_SFX;
    }

    public static final String getBuildYear() {
        return BUILD_YR;
    }
    public static final String getBuildJulian() {
        return BUILD_JULIAN;
    }
    /**
     * @return String
     */
    public static final String getBuildJDK(){

        return "1.5";                 

    } 

    /**
     * @return String
     */
    public static final String getBuildRelease(){

        return CMVC_RLS;

    } 

    /**
     * @return String
     */
    public static final String getCopyright(){

        return COPYRIGHT;

    } 

    /**
     * @param s String
     * @return Class
     * @throws Throwable
     */
    static Class classForName(String s) throws Throwable{

        try{

            return Class.forName(s); 

        }catch(ClassNotFoundException e){

            // initCause returns Throwable, hence the broad throws clause. A missing class surfaces
            // as NoClassDefFoundError with the original exception as its cause.
            throw new NoClassDefFoundError().initCause(e);

        }

    }

    public static final void main(String args[]) throws Throwable{

        // With no arguments the full report is printed; the code location is the URL of the code
        // source this class was loaded from.
        if(args.length==0){

            System.out.println
            ("\nProduct:\t"+getProduct()+" "+getV()+"."+getR()+"."+getM()+"."+getPatch()+'\n'+
            "Fix Pack:\t"+getFixPack()+'\n'+
            "CMVC Release:\t"+getBuildRelease()+'\n'+
            "Build Date:\t"+getBuildDate()+'\n'+
            "Build ID:\t"+getBuildID()+'\n'+
            "Build JDK:\t"+getBuildJDK()+'\n'+
            "Code Location:\t"+
            (BuildInfo.buildInfoClass==null?BuildInfo.buildInfoClass=classForName("candle.kjr.BuildInfo"):BuildInfo.buildInfoClass).getProtectionDomain().getCodeSource().getLocation().toString()+'\n'+'\n'+
            getCopyright()

        );

        }else{

            // A command other than the three handled below prints nothing.
            String cmd=args[0];
            if(cmd.equals("fixpack")){
                System.out.println(getFixPack());
            }else if(cmd.equals("rls")){
                System.out.println(getBuildRelease());
            }else if(cmd.equals("properties")){
                String fpack=getFixPack();                    
                System.out.println("buildinfo.fixpack      ="+fpack); 
                // The text form is empty when there is no fix pack, otherwise e.g. "Fix Pack 1".
                System.out.println("buildinfo.fixpack.text ="+((fpack.length()==0)?"":"Fix Pack "+fpack));
                System.out.println("buildinfo.cmvc.rls     ="+getBuildRelease());
                System.out.println("buildinfo.id           ="+getBuildID());
                System.out.println("buildinfo.id.full      ="+getFullBuildID());
                System.out.println("buildinfo.id.pfx       ="+getBuildPrefix());
                System.out.println("buildinfo.id.year      ="+getBuildYear());
                System.out.println("buildinfo.id.julian    ="+getBuildJulian());
                System.out.println("buildinfo.id.sfx       ="+getBuildSuffix());                    
                }
         }
    }
}
