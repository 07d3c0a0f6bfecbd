/* Functions the agent web pages call from their Ajax answers. Functions used by one page only may go in
   js/<page>.js, included from that page's <wicket:head>. */

/* After the fan/voltage/temperature block is redrawn: nothing to redo, the new markup is complete. */
function updateContent() {
}

/* After the switch, disk, memory, power and RAID blocks are redrawn: nothing to redo either. */
function updateSwitch() {
}

/* A dialog that runs a job was just opened: hide its close button until the job's page shows it again. */
function checkDialogClosed() {
	$('.w_close').hide();
}
