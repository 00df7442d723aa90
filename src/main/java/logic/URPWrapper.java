package logic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Class for converting a simulation into an .urp program for a UR
 */
public class URPWrapper 
{
    /**
     * Written into every servoj and movej command as the acceleration argument; String.valueOf
     * turns 2 into "2.0".
     */
    private static final double ACCELERATION = 2;
    /**
     * Written as the velocity argument of every command, as "0.1".
     */
    private static final double VELOCITY = .1;

    //Configures an appropriate movement command
    private static final String SCRIPT_FORMAT_SERVOJ = "servoj([JOINT0, JOINT1, JOINT2, JOINT3, JOINT4, JOINT5], ACCELERATION, VELOCITY, TIME_DIFFERENCE)";
    /**
     * Uses the same placeholders as the servoj format. Only the first point with valid joints of a
     * file with firstPointSlow uses it, with 4.0 in the TIME_DIFFERENCE position.
     */
    private static final String SCRIPT_FORMAT_MOVEJ = "movej([JOINT0, JOINT1, JOINT2, JOINT3, JOINT4, JOINT5], ACCELERATION, VELOCITY, TIME_DIFFERENCE)";

    //Format to place a move command into a while-loop
    private static final String SCRIPT_FORMAT_LOOP =  "\n" +
                                                      "servoj_i = 42\n" +
                                                      "while (servoj_i > 0):\n" +
                                                      "    POINT\n" +
                                                      "    servoj_i = servoj_i - 1\n" +
                                                      "end\n";

    //Wraps the content of a .script file into the INROP()-function that can be sent to the URController directly to be executed
    private static final String SCRIPT_FORMAT_ROBOT = "def INROP():\n" +
                                                      "    def playPoints():\n" +
                                                      "\n" +
                                                      "POINTSEQUENCE\n" +
                                                      "\n" +
                                                      "    end\n" +
                                                      "\n" +
                                                      "    playPoints()\n" +
                                                      "end\n" +
                                                      "\n";

    //Format for the content of a .script file to be included in a .urp-file (external .script files)
    private static final String INCLUDE_SCRIPT_FORMAT = "\n" + 
                                                        "<gui.program.ScriptNode serialization=\"custom\">\n" +
                                                        "  <javax.swing.tree.DefaultMutableTreeNode>\n" +
                                                        "    <default>\n" +
                                                        "      <allowsChildren>true</allowsChildren>\n" +
                                                        "      <parent class=\"gui.program.MainProgram\" reference=\"../../../../../../..\"/>\n" +
                                                        "    </default>\n" +
                                                        "    <object-array/>\n" +
                                                        "  </javax.swing.tree.DefaultMutableTreeNode>\n" +
                                                        "  <gui.program.ScriptNode>\n" +
                                                        "    <default>\n" +
                                                        "      <cacheIsPolluted>false</cacheIsPolluted>\n" +
                                                        "      <type>1</type>\n" +
                                                        "      <cachedFileContents></cachedFileContents>\n" +
                                                        "      <expressionBranchNode>\n" +
                                                        "        <exprNodes/>\n" +
                                                        "      </expressionBranchNode>\n" +
                                                        "      <scriptFile>SCRIPTPATH</scriptFile>\n" +
                                                        "    </default>\n" +
                                                        "  </gui.program.ScriptNode>\n" +
                                                        "</gui.program.ScriptNode>\n";

    //Version information of the UR controller written into the program
    private static final String ROBOT_CB3_VERSION_FORMAT = "\n" +
                                                           "<project__name>Polyscope</project__name>\n" + 
                                                           "<major__version>3</major__version>\n" +
                                                           "<minor__version>0</minor__version>\n" +
                                                           "<svn__revision>14989</svn__revision>\n" +
                                                           "<build__date>Jan 01 2015, 12:01:32</build__date>\n";
    //Format of the .urp file
    private static final String URP_FILE_FORMAT = "<gui.program.ProgramRootNode serialization=\"custom\">\n" + 
                                                  "  <javax.swing.tree.DefaultMutableTreeNode>\n" + 
                                                  "    <default>\n" + 
                                                  "      <allowsChildren>true</allowsChildren>\n" + 
                                                  "      <children>\n" + 
                                                  "        BEFORE_START_WRAPPER\n" + 
                                                  "        <gui.program.MainProgram serialization=\"custom\">\n" + 
                                                  "          <javax.swing.tree.DefaultMutableTreeNode>\n" + 
                                                  "            <default>\n" + 
                                                  "              <allowsChildren>true</allowsChildren>\n" + 
                                                  "              <children>\n" + 
                                                  "                SCRIPTS\n" + 
                                                  "              </children>\n" + 
                                                  "              <parent class=\"gui.program.ProgramRootNode\" reference=\"../../../../../../..\"/>\n" + 
                                                  "            </default>\n" + 
                                                  "            <object-array/>\n" + 
                                                  "          </javax.swing.tree.DefaultMutableTreeNode>\n" + 
                                                  "          <gui.program.MotionDefiningNode>\n" +     //Default motion parameters of the program
                                                  "            <default>\n" + 
                                                  "              <cartesianAcceleration>1.2</cartesianAcceleration>\n" + 
                                                  "              <cartesianSpeed>0.25</cartesianSpeed>\n" + 
                                                  "              <jointAcceleration>1.3962634015954636</jointAcceleration>\n" + 
                                                  "              <jointSpeed>1.0471975511965976</jointSpeed>\n" + 
                                                  "              <moveAsFastAsPossible>true</moveAsFastAsPossible>\n" + 
                                                  "              <sharedProcessMoveBlendRadius>0.025</sharedProcessMoveBlendRadius>\n" + 
                                                  "              <standStillAtEnd>false</standStillAtEnd>\n" + 
                                                  "              <standStillAtStart>false</standStillAtStart>\n" + 
                                                  "              <updatingFeatureInformation>false</updatingFeatureInformation>\n" + 
                                                  "              <featureReference>\n" + 
                                                  "                <installationNameReference>___tran51ate_this_name___Joint_0_name</installationNameReference>\n" + 
                                                  "              </featureReference>\n" + 
                                                  "              <motionType>JOINT_SPACE</motionType>\n" + 
                                                  "            </default>\n" + 
                                                  "          </gui.program.MotionDefiningNode>\n" + 
                                                  "\t\t\t <gui.program.MainProgram>\n" +     //Program settings and tree model of the main program
                                                  "            <default>\n" + 
                                                  "              <runOnlyOneCycle>true</runOnlyOneCycle>\n" + 
                                                  "              <program reference=\"../../../../../../..\"/>\n" + 
                                                  "              <programTreeModel serialization=\"custom\">\n" + 
                                                  "                <javax.swing.tree.DefaultTreeModel>\n" + 
                                                  "                  <default>\n" + 
                                                  "                    <asksAllowsChildren>false</asksAllowsChildren>\n" + 
                                                  "                    <listenerList serialization=\"custom\">\n" + 
                                                  "                      <javax.swing.event.EventListenerList>\n" + 
                                                  "                        <default/>\n" + 
                                                  "                        <null/>\n" + 
                                                  "                      </javax.swing.event.EventListenerList>\n" + 
                                                  "                    </listenerList>\n" + 
                                                  "                    <root class=\"gui.program.MainProgram\" reference=\"../../../../../..\"/>\n" + 
                                                  "                  </default>\n" + 
                                                  "                  <vector>\n" + 
                                                  "                    <string>root</string>\n" + 
                                                  "                    <gui.program.MainProgram reference=\"../../../../../..\"/>\n" + 
                                                  "                  </vector>\n" + 
                                                  "                </javax.swing.tree.DefaultTreeModel>\n" + 
                                                  "              </programTreeModel>\n" + 
                                                  "            </default>\n" + 
                                                  "          </gui.program.MainProgram>\n" + //end of the main program settings
                                                  "        </gui.program.MainProgram>\n" + //end of the main program
                                                  "      </children>\n" + 
                                                  "    </default>\n" + 
                                                  "    <object-array/>\n" + 
                                                  "  </javax.swing.tree.DefaultMutableTreeNode>\n" + 
                                                  "  <gui.program.ProgramRootNode>\n" + 
                                                  "    <default>\n" + 
                                                  "      <setBeforeStartSequence>BEFORE_START</setBeforeStartSequence>\n" +
                                                  "      <setInitialVariableValues>false</setInitialVariableValues>\n" + 
                                                  "      <waitingForKeyMapReply>false</waitingForKeyMapReply>\n" + 
                                                  "      <directory>/programs/</directory>\n" + 
                                                  "      <mainProgram reference=\"../../../javax.swing.tree.DefaultMutableTreeNode/default/children/gui.program.MainProgram\"/>\n" + 
                                                  "      <name>NAME</name>\n" + 
                                                  "      <programVersion>\n" + 
                                                  "        VERSION\n" + 
                                                  "      </programVersion>\n" + 
                                                  "      <robotEnvironmentFileName>default</robotEnvironmentFileName>\n" + 
                                                  "    </default>\n" + 
                                                  "  </gui.program.ProgramRootNode>\n" + 
                                                  "</gui.program.ProgramRootNode>";
    
    /**
     * Read only in createURP, where it chooses "true" or "false" for setBeforeStartSequence; being
     * static, it is shared by all instances.
     */
    private static boolean BEFORE_START_WRAPPER_NEEDED = false;     //Flag whether the program uses a before start sequence
    private List<URControllerDataStream> recordedState = null;      //Data that should be wrapped into .script-files
    private File storagePath = null;                                //Path of the urp file
    /**
     * In seconds; the constructor always overwrites this default. It becomes the last servoj
     * argument, e.g. 0.008 ends each command with ", 0.008)".
     */
    private double timeDifference = 0.008;                          //Time between recorded datasets. All datasets will be contained within one or multiple scripts (parameter given by numberScriptFiles)
    /**
     * Must be between 1 and the number of records, or the constructor skips conversion.
     */
    private int numberScriptFiles = 1;                              //Amount of split scripts that should be created
    private boolean saveFiles = false; 								//Flag to decide whether urp files shall be saved or not
    
    private boolean scriptCreationSuccessful = false;				//Success-flag for the creation of the script files
    private boolean urpCreationSuccessful = false;					//Success-flag for the creation of the urp file

    /**
     * Filled together with scriptFiles_Content, one entry per accepted range, so index k of both
     * lists refers to the same script.
     */
    private List<String> scriptFiles_Include = new ArrayList<>();	//Contains list of the *.script file contents when included in a .urp file
    /**
     * Holds the point commands only; the g_timeDelay definition line written to saved files is not
     * part of this content.
     */
    private List<String> scriptFiles_Content = new ArrayList<>();	//Contains list of the *.script file contents when sent to a robot
        
    /**
     * Constructs a URPWrapper-object and creates a urp file from the inserted data
     * 
     * @param recordedState list with all the recorded controller data
     * @param storagePath path of the urp file
     * @param timeDifference the time the robot needs to reach each point by default
     * @param numberScriptFiles determines how many scripts the file should contain
     * @param saveFiles decides if files should be saved or only processed
     */
    public URPWrapper(List<URControllerDataStream> recordedState, File storagePath, double timeDifference, int numberScriptFiles, boolean saveFiles)
    {
    	//Assigning input data
        this.recordedState = recordedState;
        this.storagePath = storagePath;
        this.timeDifference = timeDifference;
        this.numberScriptFiles = numberScriptFiles;
        this.saveFiles = saveFiles;
        
        //Running conversion if data was input correctly
        if(this.recordedState != null && this.recordedState.size()>0 && this.storagePath != null && this.numberScriptFiles > 0 && this.numberScriptFiles <= this.recordedState.size())
        {
            // Runs only with at least one record, a path, and 1 <= numberScriptFiles <= record
            // count; otherwise both success flags stay false and getScriptContent returns an empty
            // list.
            wrapData();
        }
    }
    
    
    //Creates urp and script files from input data
    private void wrapData()
    {
    	//Extract name and path information from path+name information
    	String scriptNameBasis = storagePath.getName().replace(".urp", "");
        String scriptPath = storagePath.getAbsolutePath();
        // Keeps everything up to and including the last separator of the platform. Script names
        // are appended to this prefix directly.
        scriptPath = scriptPath.substring(0, scriptPath.lastIndexOf(File.separator) + 1);
        
        //passing only the basic information to create *.script-files
        if(numberScriptFiles == 1)
        {
        	//in case we have only one file, the last point is looped. Otherwise, the files must be sent consecutively one-by-one
            scriptCreationSuccessful = createScriptFile(0, recordedState.size()-1, scriptNameBasis + "_" + "all" + ".script", scriptPath, true, true);
        }
        //Case that more than one .script-file should be created
        else if(numberScriptFiles > 1)
        {
        	//splitting up all the data recorded into multiple files
            int amountElementsEachFile = recordedState.size()/numberScriptFiles; //base amount of entries in each split file
            // Worked split: 10 records into 3 files gives 10/3 = 3 per file, so file 0 covers 0-2,
            // file 1 covers 3-5 and the last file covers 6-9, taking the remainder.
            int currentStartIndex = 0;	//src index to start the processing of input data
            boolean allSuccessful = true; //flag to inform user if all files were created successfully
            boolean successful = false; //flag to represent success of every individual file
            
            for(int i = 0; i < numberScriptFiles; i++) //creating files in a loop
            {
            	// Since numberScriptFiles > 1 here, the first and last file are always different
            	// files: only file 0 starts with the slow movej and only the last file loops its
            	// final point.
            	if(i == 0) //case that it is the first file, first point of this file will be added with a slow move command
                    successful = createScriptFile(currentStartIndex, currentStartIndex + amountElementsEachFile - 1, scriptNameBasis + "_" + i + ".script", scriptPath, false, true); 
            	else if(i + 1 == numberScriptFiles) //case that it is the last file to be created, data will be looped on this file
                    successful = createScriptFile(currentStartIndex, recordedState.size()-1, scriptNameBasis + "_" + i + ".script", scriptPath, true, false);
                else //other files are added as normal
                    successful = createScriptFile(currentStartIndex, currentStartIndex + amountElementsEachFile - 1, scriptNameBasis + "_" + i + ".script", scriptPath, false, false);
                // A rejected range also adds no entry to the content lists, so they can then hold
                // fewer than numberScriptFiles entries.
                if(!successful) //remember that at least one file failed
                    allSuccessful = false;
                
                // Advances by the base count even after a failure, so later files keep their
                // planned ranges.
                currentStartIndex = currentStartIndex + amountElementsEachFile; //incrementing start index for the next file to be created
            }
            scriptCreationSuccessful = allSuccessful;
        }
        
        // Must run after all scripts are built because createURP reads scriptFiles_Include;
        // without saveFiles no .urp is written and urpCreationSuccessful stays false.
        if(saveFiles) //create a urp file referencing the prior created script files on disk if the saveFiles-flag is set
        	urpCreationSuccessful = createURP(storagePath.getName(), scriptPath); 
    }


    //Creates a script file that controls the joints of a manipulator with servoj() (first point optionally with movej())
    private boolean createScriptFile(int startIndex, int endIndex, String scriptName, String scriptPath, boolean loopForLastData, boolean firstPointSlow)
    {
        // A range of a single record (endIndex == startIndex) is rejected, so one file needs at
        // least two records and a split needs records/numberScriptFiles >= 2 for its non-last
        // files. Returning here adds nothing to either content list.
        if(startIndex < 0 || startIndex >= recordedState.size() || endIndex < 0 || endIndex >= recordedState.size() || endIndex <= startIndex) //basic input checks
            return false;

        boolean successful = false; //success flag
        FileWriter writer = null; //handler for writing to a .script file
        PrintWriter printWriter = null; //handler for writing to a .script file
        String fullContentOfScript = ""; //entire content of the .script file
        
        int elementsProcessed = 0; //amount of points processed
        boolean slowPointWritten = false; //the slow move goes to the first point with valid joints
        
        // Without saveFiles nothing goes to disk, but the content is still collected for
        // getScriptContent.
        if(saveFiles) //if saveFiles is true, the .script-files will be saved at the specified location
        {
        	try
        	{
        		//creating a FileWriter
        		writer = new FileWriter(scriptPath + scriptName);
        	}
        	catch(IOException e) //on exception, a clear error message is printed
        	{
        		// A failed open prints; the points are still built in memory, but the method
        		// returns false.
        		System.err.println("Couldn't save .script file: " + scriptPath +  scriptName);
        	}
        	if(writer != null)
        	{
        		printWriter = new PrintWriter(writer);
        		//script time delay is taken from program global variable
        		printWriter.println("g_timeDelay = " + String.valueOf(timeDifference) + "\n");
        	}
        }

        //running through all records in the recordedState between start and end index
        for(int i = startIndex; i <= endIndex; i++)
        {
            URControllerDataStream data = recordedState.get(i);

            String point = SCRIPT_FORMAT_SERVOJ;
            // With saveFiles, servoj commands name g_timeDelay so the value appears once at the
            // top of the file; otherwise the number itself, e.g. 0.008, is placed in each command.
            if(firstPointSlow && !slowPointWritten) //if flag was set by user, first point of the script is enhanced
            {
            	point = SCRIPT_FORMAT_MOVEJ;
            	String sTimeStamp = String.valueOf(4.0); //a fixed time of 4s is chosen to reach the first point
            	point = point.replace("TIME_DIFFERENCE", sTimeStamp);
            }
            else if(saveFiles) //if the .script-files should be saved, the global time delay of the script is chosen
            	point = point.replace("TIME_DIFFERENCE", "g_timeDelay");
            else //otherwise, the timeDifference between two sequential records is inserted
            	point = point.replace("TIME_DIFFERENCE", String.valueOf(timeDifference));

            boolean jointsValid = true; //flag is set false if one NaN value pops up in one of the joint values
            // A record with any NaN joint is dropped entirely; it still counts in
            // elementsProcessed, so it does not change the success flag.
            if(Double.isNaN(data.getJoint0()) || Double.isNaN(data.getJoint1()) || Double.isNaN(data.getJoint2()) || Double.isNaN(data.getJoint3()) || Double.isNaN(data.getJoint4()) || Double.isNaN(data.getJoint5())) 
            {
            	jointsValid = false;
				System.out.println("Read joint angles contain NaN value. Ignoring data."); //printing message to user terminal
            }
            
            if(jointsValid)
            {
                slowPointWritten = true;
            	//filling in the joint values of the record
                point = point.replace("JOINT0", String.valueOf(data.getJoint0()));
                point = point.replace("JOINT1", String.valueOf(data.getJoint1()));
                point = point.replace("JOINT2", String.valueOf(data.getJoint2()));
                point = point.replace("JOINT3", String.valueOf(data.getJoint3()));
                point = point.replace("JOINT4", String.valueOf(data.getJoint4()));
                point = point.replace("JOINT5", String.valueOf(data.getJoint5()));
                point = point.replace("ACCELERATION", String.valueOf(ACCELERATION));
                point = point.replace("VELOCITY", String.valueOf(VELOCITY));

                // Looping needs a valid final record: if the last record holds NaN it is skipped
                // and no loop is written.
                if(i == endIndex && loopForLastData) //in case, that the current point is the last point of last file (or of a single file) and the loop-flag is set, script will loop data
                {
                    String loop = SCRIPT_FORMAT_LOOP;

                    // The finished command becomes the loop body, already indented by four spaces
                    // in the template, and is issued 42 times.
                    loop = loop.replace("POINT", point);
                    fullContentOfScript += loop + "\n";
                    if(printWriter != null && saveFiles)
                    {
                        printWriter.println(loop);
                    }
                }
                else //otherwise, the sequence is created normally
                {
                    fullContentOfScript += point + "\n";
                    if(printWriter != null && saveFiles)
                    {
                        printWriter.println(point);
                    }
                }
            }
            elementsProcessed++;
        }

        if(printWriter != null && saveFiles) //close the writer once the script has been created
        {
            printWriter.close();
        }

        // Every iteration increments the counter, NaN records included, so this holds whenever the
        // range check at the top passed and, with saveFiles, the file could be opened.
        if(elementsProcessed == (endIndex - startIndex + 1) && (!saveFiles || writer != null)) //If number of the processed points is equal to size of the data set, success flag will set true
        {
            successful = true;
        }

        //In this script node a *.script is added into the tree of the main program
        String script = INCLUDE_SCRIPT_FORMAT; 

        // The .urp refers to the script by this full path, so the script files must stay where
        // they were written.
        script = script.replace("SCRIPTPATH", scriptPath + scriptName);

        scriptFiles_Include.add(script); //preparing the content of the script to be included in a urp file
        scriptFiles_Content.add(fullContentOfScript); //preparing the content of the script to be sent to the robot directly

        return successful;
    }
    
    
    //Creates a .urp file on disk
    private boolean createURP(String urpName, String urpPath)
    {
        boolean successful = false;
        String urpContent = URP_FILE_FORMAT; //available URP files formatting

        //work out if the before start sequence is needed:
        if(BEFORE_START_WRAPPER_NEEDED)
        {
            // BEFORE_START_WRAPPER must be replaced before BEFORE_START, which is its prefix; in
            // the other order the wrapper placeholder would turn into "true_WRAPPER" or
            // "false_WRAPPER".
            urpContent = urpContent.replace("BEFORE_START_WRAPPER", "");
            urpContent = urpContent.replace("BEFORE_START", "true");
        }
        else
        {
            urpContent = urpContent.replace("BEFORE_START_WRAPPER", "");
            urpContent = urpContent.replace("BEFORE_START", "false");
        }

        //applying name and version information to the URP file
        urpContent = urpContent.replace("NAME", urpName.replace(".urp", ""));
        // Inserted after NAME, so the program name must not contain VERSION or SCRIPTS, or these
        // later replacements would also rewrite it.
        urpContent = urpContent.replace("VERSION", ROBOT_CB3_VERSION_FORMAT);

        //adding scripts to the URP file
        String allScripts = "";
        for(int i = 0; i < scriptFiles_Include.size(); i++)
        {
            allScripts += scriptFiles_Include.get(i);
        }
        // Concatenated in creation order, so the script nodes appear as files 0, 1, ...; with no
        // scripts the children element is left empty.
        urpContent = urpContent.replace("SCRIPTS", allScripts);

        //write the URP file content out to disk:
        File urpFile = new File(urpPath + urpName);

        //Compress the file:
        GZIPOutputStream gZipOutputStream = null;
        try 
        {
            if (urpFile != null) 
            {
                // FileOutputStream replaces an existing file, and the XML is stored
                // gzip-compressed rather than as plain text.
                gZipOutputStream = new GZIPOutputStream(new FileOutputStream(urpFile));
            }

            // getBytes uses the platform default charset.
            byte[] urpContentAsByte = urpContent.getBytes();

            if (gZipOutputStream != null) 
            {
                gZipOutputStream.write(urpContentAsByte, 0, urpContentAsByte.length);
                gZipOutputStream.close();
                // Set only after the whole content was written and the stream closed without an
                // exception.
                successful = true;
            }
        } 
        catch (FileNotFoundException e1) 
        {
            System.err.println("Error compressing .urp file");
        } 
        catch (IOException e1) 
        {
            System.err.println("Error compressing .urp file");
        }

        return successful;
    }



    //returns the content of the .script files
    public List<String> getScriptContent(boolean scriptDirectlyToRobot)
    {
    	List<String> scriptContents = new ArrayList<String>();

        if(scriptDirectlyToRobot)
        {
            for(int i = 0; i < scriptFiles_Content.size(); i++)
            {
                String newScriptFile = SCRIPT_FORMAT_ROBOT; //const.

                String scriptContent = scriptFiles_Content.get(i);
                // The commands of saved files name g_timeDelay, so it is defined here as in the file
                if(saveFiles)
                    scriptContent = "g_timeDelay = " + String.valueOf(timeDifference) + "\n" + scriptContent;

                // split drops trailing empty strings but keeps inner ones, so the blank line that
                // opens a loop becomes a line of eight spaces.
                String[] parts = scriptContent.split("\n");

                for(int j = 0; j < parts.length; j++)
                {
                    // Each line goes in before a fresh copy of the placeholder so the next line
                    // lands after it; e.g. "a\nb" yields "a" and "b", each indented by eight
                    // spaces, inside playPoints.
                    newScriptFile = newScriptFile.replace("POINTSEQUENCE", "        " + parts[j] + "\n" + "POINTSEQUENCE");
                }
                // Removes the last remaining copy of the placeholder.
                newScriptFile = newScriptFile.replace("POINTSEQUENCE", "");

                scriptContents.add(newScriptFile);
            }
        }
        else
        {
            // Returns the internal list itself, so changes made by the caller change this
            // wrapper's content.
            scriptContents = scriptFiles_Content;
        }

        return scriptContents;
    }

    //checks if creation of scripts was successful
    public boolean scriptCreationSuccessful()
    {
    	return scriptCreationSuccessful;
    }

    //returns whether creation of .urp file was successful
    public boolean urpCreationSuccessful()
    {
    	return urpCreationSuccessful;
    }
    
}
